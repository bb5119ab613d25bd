package cn.syritra.dao;

/**
 * 数据适配器
 */
public interface WheelAdapter {
	/**
	 * 根据索引查找Item
	 * 
	 * @return 要展示的数据
	 */
	public String getItem(int position);

	/**
	 * 获取Item总数
	 * 
	 * @return Item总数
	 */
	public int getItemsCount();

	/**
	 * 获取Item中数据展示的最大长度
	 * 
	 * @return Item中数据展示的最大长度
	 */
	public int getMaximumLength();

}
