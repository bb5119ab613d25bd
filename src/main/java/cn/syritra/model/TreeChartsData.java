/*
 * Single chart point stored as two strings; the reader does any parsing, including splitting the
 * blood-pressure pair at "/".
 */
package cn.syritra.model;

/**
 * 健康树图表数据点；血压的 value 为 "收缩压/舒张压"
 */
public class TreeChartsData {

	private String value;
	private String createdAt;

	public String getValue() {
		return value;
	}
	public void setValue(String value) {
		this.value = value;
	}
	public String getCreatedAt() {
		return createdAt;
	}
	public void setCreatedAt(String createdAt) {
		this.createdAt = createdAt;
	}
}
