/*
 * Holds one doctor evaluation item as strings, and the same class also serves as the outer wrapper
 * of the server's response. For the wrapper only list is filled; each item in it fills the other
 * fields, and list stays null on items that lack it.
 */
package cn.syritra.model;

import java.util.List;

/**
 * 医生评价项。服务器返回 {"list":[...]}，也解析为本类，由 getList 取出各项
 */
public class DoctorEvaluationItem {

	/**
	 * Set on the wrapper; read it with getList to get the items.
	 */
	private List<DoctorEvaluationItem> list;

	private String id;
	/**
	 * "0" 未评价，"1" 已评价
	 */
	private String state;
	/**
	 * "1" 体检，"2" 随访，"3" 干预
	 */
	private String itemType;
	/**
	 * 体检和随访的详情页完整地址
	 */
	private String detailUrl;
	/**
	 * 干预ID，用于查询干预信息
	 */
	private String sourceId;
	private String doctorName;
	/**
	 * Kept as the server's text; no parsing happens here.
	 */
	private String datetime;
	private String avatar;
	/**
	 * 标记颜色，#RRGGBB
	 */
	private String itemColor;

	/**
	 * Returns null when the parsed JSON had no "list" key.
	 */
	public List<DoctorEvaluationItem> getList() {
		return list;
	}
	public void setList(List<DoctorEvaluationItem> list) {
		this.list = list;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getState() {
		return state;
	}
	public void setState(String state) {
		this.state = state;
	}
	public String getItemType() {
		return itemType;
	}
	public void setItemType(String itemType) {
		this.itemType = itemType;
	}
	public String getDetailUrl() {
		return detailUrl;
	}
	public void setDetailUrl(String detailUrl) {
		this.detailUrl = detailUrl;
	}
	public String getSourceId() {
		return sourceId;
	}
	public void setSourceId(String sourceId) {
		this.sourceId = sourceId;
	}
	public String getDoctorName() {
		return doctorName;
	}
	public void setDoctorName(String doctorName) {
		this.doctorName = doctorName;
	}
	public String getDatetime() {
		return datetime;
	}
	public void setDatetime(String datetime) {
		this.datetime = datetime;
	}
	public String getAvatar() {
		return avatar;
	}
	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}
	public String getItemColor() {
		return itemColor;
	}
	public void setItemColor(String itemColor) {
		this.itemColor = itemColor;
	}
}
