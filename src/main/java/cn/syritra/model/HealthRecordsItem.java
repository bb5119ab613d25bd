/*
 * Holds one home-page health record tile, with title, value, unit, date and link all as text.
 */
package cn.syritra.model;

/**
 * 首页健康档案项
 */
public class HealthRecordsItem {

	private String title;
	/**
	 * Value and unit are stored apart, so the caller joins them for display.
	 */
	private String value;
	private String unit;
	/**
	 * 毫秒数或日期文本，显示前经 DateUtils.timedate 转换
	 */
	private String date;
	/**
	 * 相对于个人服务地址的详情页
	 */
	private String url;

	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getValue() {
		return value;
	}
	public void setValue(String value) {
		this.value = value;
	}
	public String getUnit() {
		return unit;
	}
	public void setUnit(String unit) {
		this.unit = unit;
	}
	public String getDate() {
		return date;
	}
	public void setDate(String date) {
		this.date = date;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
}
