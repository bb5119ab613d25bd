/*
 * Holds a signed doctor's details, every field a string, read and written through getters and
 * setters with no logic of their own.
 */
package cn.syritra.model;

/**
 * 签约医生；所有值都是字符串，作为 String extra 传给医生介绍页
 */
public class DoctorListItem {

	private String doctorName;
	private String department;
	/**
	 * 头像完整地址
	 */
	private String avatar;
	/**
	 * 医生ID
	 */
	private String targetID;
	private String sex;
	private String tel;
	/**
	 * Kept as text like every other field, so no number parsing happens here.
	 */
	private String score;
	private String description;

	/**
	 * Plain getter; every accessor below only reads or writes its field.
	 */
	public String getDoctorName() {
		return doctorName;
	}
	public void setDoctorName(String doctorName) {
		this.doctorName = doctorName;
	}
	public String getDepartment() {
		return department;
	}
	public void setDepartment(String department) {
		this.department = department;
	}
	public String getAvatar() {
		return avatar;
	}
	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}
	public String getTargetID() {
		return targetID;
	}
	public void setTargetID(String targetID) {
		this.targetID = targetID;
	}
	public String getSex() {
		return sex;
	}
	public void setSex(String sex) {
		this.sex = sex;
	}
	public String getTel() {
		return tel;
	}
	public void setTel(String tel) {
		this.tel = tel;
	}
	public String getScore() {
		return score;
	}
	public void setScore(String score) {
		this.score = score;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
}
