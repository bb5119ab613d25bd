/*
 * Envelope that PushService and UpdateManagerService parse from each response text. They test
 * statusCode against 1, then pass data on or parse it further, or otherwise use message.
 */
package cn.syritra.model;

/**
 * 接口返回结果：statusCode 为 1 表示成功，data 为数据（JSON 文本），否则 message 为提示信息
 */
public class ValidateResult {

	private int statusCode;
	private String message;
	private String data;

	public int getStatusCode() {
		return statusCode;
	}
	public void setStatusCode(int statusCode) {
		this.statusCode = statusCode;
	}
	public String getMessage() {
		return message;
	}
	public void setMessage(String message) {
		this.message = message;
	}
	public String getData() {
		return data;
	}
	public void setData(String data) {
		this.data = data;
	}
}
