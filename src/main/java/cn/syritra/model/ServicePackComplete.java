/*
 * Holds one finished service package for display: doctor, rating, service item, remaining uses,
 * date and price. All of them are text with no checks, so any arithmetic on them needs parsing
 * first.
 */
package cn.syritra.model;

/**
 * 已完成的服务包；所有值都是字符串
 */
public class ServicePackComplete {

	private String doctorName;
	/**
	 * 评分
	 */
	private String score;
	/**
	 * 服务项目
	 */
	private String project;
	/**
	 * 剩余次数
	 */
	private String remaining;
	private String date;
	/**
	 * Price is text as well; a value such as "99.00" keeps its formatting but must be parsed
	 * before summing.
	 */
	private String price;

	public String getDoctorName() {
		return doctorName;
	}
	public void setDoctorName(String doctorName) {
		this.doctorName = doctorName;
	}
	public String getScore() {
		return score;
	}
	public void setScore(String score) {
		this.score = score;
	}
	public String getProject() {
		return project;
	}
	public void setProject(String project) {
		this.project = project;
	}
	public String getRemaining() {
		return remaining;
	}
	public void setRemaining(String remaining) {
		this.remaining = remaining;
	}
	public String getDate() {
		return date;
	}
	public void setDate(String date) {
		this.date = date;
	}
	public String getPrice() {
		return price;
	}
	public void setPrice(String price) {
		this.price = price;
	}
}
