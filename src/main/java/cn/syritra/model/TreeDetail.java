/*
 * One record under a health-tree category, with title, date and summary as display text and a url
 * that the detail screen loads. Every field stays null until set.
 */
package cn.syritra.model;

/**
 * 健康树分类下的一条记录
 */
public class TreeDetail {

	private String title;
	/**
	 * 详情页完整地址，为空时提示查询为空
	 */
	private String url;
	private String date;
	private String summary;

	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public String getDate() {
		return date;
	}
	public void setDate(String date) {
		this.date = date;
	}
	public String getSummary() {
		return summary;
	}
	public void setSummary(String summary) {
		this.summary = summary;
	}
}
