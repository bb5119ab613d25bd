/*
 * Plain holder for one row that the list screen fills by hand: the screen sets each field and the
 * row view reads it back unchanged. There are no checks, so an unset field stays null or 0.
 */
package cn.syritra.model;

/**
 * 健康管理列表中的一项（运动、体重、血压、血糖、心率），由界面组装，不从 JSON 解析
 */
public class HealthyManageMotionIetm {

	private String typeName;
	/**
	 * 图标资源ID
	 */
	private int resId;
	/**
	 * 录入时间，毫秒数的字符串；null 显示为 "--"
	 */
	private String date;
	/**
	 * 带单位的显示值
	 */
	private String value;

	public String getTypeName() {
		return typeName;
	}
	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}
	public int getResId() {
		return resId;
	}
	public void setResId(int resId) {
		this.resId = resId;
	}
	public String getDate() {
		return date;
	}
	public void setDate(String date) {
		this.date = date;
	}
	public String getValue() {
		return value;
	}
	public void setvalue(String value) {
		this.value = value;
	}
}
