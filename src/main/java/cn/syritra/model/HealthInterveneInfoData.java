/*
 * Holds a doctor's intervention text and its abnormal items, both as raw strings.
 */
package cn.syritra.model;

/**
 * 医生干预信息
 */
public class HealthInterveneInfoData {

	/**
	 * 异常项，AbnormalData 的 JSON 数组
	 */
	private String abnormaljson;
	/**
	 * 干预内容
	 */
	private String content;

	/**
	 * Returned unparsed; turning it into AbnormalData objects is up to the caller.
	 */
	public String getAbnormaljson() {
		return abnormaljson;
	}
	public void setAbnormaljson(String abnormaljson) {
		this.abnormaljson = abnormaljson;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
}
