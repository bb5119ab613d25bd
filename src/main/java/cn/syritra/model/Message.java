/*
 * One push message, serialized together with the others as a JSON array in preferences, so its
 * getters and setters define the stored keys. All five fields start as null, and time stays
 * display text.
 */
package cn.syritra.model;

/**
 * 推送消息，以 JSON 数组存放在偏好设置中；url 为空时只显示内容
 */
public class Message {

	private String title;
	private String description;
	private String url;
	/**
	 * 接收时间，MM-dd HH:mm:ss
	 */
	private String time;
	/**
	 * 消息来源
	 */
	private String source;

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
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}
	public String getSource() {
		return source;
	}
	public void setSource(String source) {
		this.source = source;
	}
}
