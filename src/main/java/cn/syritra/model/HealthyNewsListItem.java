/*
 * Home-page news row that keeps every value as a String ready for display, id and dateTime
 * included. Unlike HealthyNews, imagePath must already be a full address rather than a file name
 * under upload/newsImg/.
 */
package cn.syritra.model;

/**
 * 首页健康资讯项
 */
public class HealthyNewsListItem {

	private String id;
	private String title;
	private String description;
	/**
	 * 图片完整地址
	 */
	private String imagePath;
	private String dateTime;

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public String getImagePath() {
		return imagePath;
	}
	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}
	public String getDateTime() {
		return dateTime;
	}
	public void setDateTime(String dateTime) {
		this.dateTime = dateTime;
	}
}
