/*
 * Holds one hospital visit as parsed from the server, with every field stored exactly as set.
 * Dates stay text, and image paths are relative, so the caller joins them to a base address before
 * loading.
 */
package cn.syritra.model;

import java.util.List;

/**
 * 就医记录
 */
public class HospitalRecord {

	private long id;
	/**
	 * 医院名称
	 */
	private String hospitalName;
	/**
	 * 就诊日期
	 */
	private String date;
	/**
	 * 病情描述
	 */
	private String medical;
	/**
	 * 诊断结果
	 */
	private String result;
	/**
	 * 图片的相对路径
	 */
	private List<String> images;

	public long getId() {
		return id;
	}
	public void setId(long id) {
		this.id = id;
	}
	public String getHospitalName() {
		return hospitalName;
	}
	public void setHospitalName(String hospitalName) {
		this.hospitalName = hospitalName;
	}
	public String getDate() {
		return date;
	}
	public void setDate(String date) {
		this.date = date;
	}
	public String getMedical() {
		return medical;
	}
	public void setMedical(String medical) {
		this.medical = medical;
	}
	public String getResult() {
		return result;
	}
	public void setResult(String result) {
		this.result = result;
	}
	public List<String> getImages() {
		return images;
	}
	/**
	 * Keeps the given list reference itself, so later changes to the caller's list show through
	 * getImages; null stays null.
	 */
	public void setImages(List<String> images) {
		this.images = images;
	}
}
