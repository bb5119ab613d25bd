/*
 * Data holder grouping a signed-status string with a doctor list and a news list. All three stay
 * null until set, and the setters store the given lists without copying them.
 */
package cn.syritra.model;

import java.util.List;

public class DoctorMainIndexData {

	private String hasSigned;
	private List<DoctorListItem> doctorList;
	private List<HealthyNewsListItem> newsList;
	public String getHasSigned() {
		return hasSigned;
	}
	public void setHasSigned(String hasSigned) {
		this.hasSigned = hasSigned;
	}
	public List<DoctorListItem> getDoctorList() {
		return doctorList;
	}
	public void setDoctorList(List<DoctorListItem> doctorList) {
		this.doctorList = doctorList;
	}
	public List<HealthyNewsListItem> getNewsList() {
		return newsList;
	}
	public void setNewsList(List<HealthyNewsListItem> newsList) {
		this.newsList = newsList;
	}
}
