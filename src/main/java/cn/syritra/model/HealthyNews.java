/*
 * Holds one news article as sent by the server, with a numeric id and a publication time in epoch
 * milliseconds. Fields default to 0 or null, and setters store values unchanged.
 */
package cn.syritra.model;

/**
 * 健康资讯
 */
public class HealthyNews {

	/**
	 * A long here, whereas the home-page list item keeps its id as a String.
	 */
	private long id;
	private String title;
	private String summary;
	/**
	 * upload/newsImg/ 下的文件名
	 */
	private String imagePath;
	/**
	 * 发布时间，毫秒
	 */
	private long createTime;

	public long getId() {
		return id;
	}
	public void setId(long id) {
		this.id = id;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getSummary() {
		return summary;
	}
	public void setSummary(String summary) {
		this.summary = summary;
	}
	public String getImagePath() {
		return imagePath;
	}
	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}
	public long getCreateTime() {
		return createTime;
	}
	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}
}
