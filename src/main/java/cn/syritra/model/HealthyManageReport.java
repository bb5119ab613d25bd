/*
 * Carries one health archive record with its id, title, date text and source type. Setters store
 * values unchanged and nothing is derived.
 */
package cn.syritra.model;

/**
 * 健康档案记录；recordType 按枚举名解析
 */
public class HealthyManageReport {

	/**
	 * 记录来源。新增记录 和 家人空值 只由客户端用作无数据时的占位项
	 */
	public enum RecordType {
		/**
		 * Because parsing goes by name, each constant's spelling must match the server text;
		 * renaming a constant breaks records that carry the old name.
		 */
		就医记录, 双佳小屋, 循征小屋, 康尚小屋, 新增记录, 家人空值
	}

	private long id;
	private String title;
	/**
	 * 日期，原样显示
	 */
	private String date;
	private RecordType recordType;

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
	public String getDate() {
		return date;
	}
	public void setDate(String date) {
		this.date = date;
	}
	public RecordType getRecordType() {
		return recordType;
	}
	public void setRecordType(RecordType recordType) {
		this.recordType = recordType;
	}
}
