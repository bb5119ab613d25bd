/*
 * Health-tree category summary. All three fields are strings, so count must be parsed before any
 * arithmetic or numeric sort.
 */
package cn.syritra.model;

/**
 * 健康树分类
 */
public class TreeCount {

	/**
	 * 分类代码，查询分类详情时原样传回
	 */
	private String itemType;
	/**
	 * 分类名称
	 */
	private String itemName;
	/**
	 * 记录数
	 */
	private String count;

	public String getItemType() {
		return itemType;
	}
	public void setItemType(String itemType) {
		this.itemType = itemType;
	}
	public String getItemName() {
		return itemName;
	}
	public void setItemName(String itemName) {
		this.itemName = itemName;
	}
	public String getCount() {
		return count;
	}
	public void setCount(String count) {
		this.count = count;
	}
}
