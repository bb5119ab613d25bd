/*
 * Plain bean pairing an abnormal item's type with its value as text, read and written through its
 * getters and setters.
 */
package cn.syritra.model;

/**
 * 异常项
 */
public class AbnormalData {

	/**
	 * 异常类型，如 血压
	 */
	private String type;
	/**
	 * 异常值
	 */
	private String data;

	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getData() {
		return data;
	}
	public void setData(String data) {
		this.data = data;
	}
}
