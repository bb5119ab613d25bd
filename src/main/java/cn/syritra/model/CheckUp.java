/*
 * Plain bean holding two strings, a check-up department and a login URL, with getters and setters.
 * The fields are package-private, so code in cn.syritra.model can set them directly.
 */
package cn.syritra.model;

public class CheckUp {

	String checkUpDepart;
	String loginUrl;
	
	public CheckUp() {
		super();
	}
	
	public CheckUp(String checkUpDepart, String loginUrl) {
		super();
		this.checkUpDepart = checkUpDepart;
		this.loginUrl = loginUrl;
	}
	public String getCheckUpDepart() {
		return checkUpDepart;
	}
	public void setCheckUpDepart(String checkUpDepart) {
		this.checkUpDepart = checkUpDepart;
	}
	public String getLoginUrl() {
		return loginUrl;
	}
	public void setLoginUrl(String loginUrl) {
		this.loginUrl = loginUrl;
	}
}
