/*
 * Holds a list of HealthyNewsListItem entries plus a nextID string; both stay null until their
 * setters run.
 */
package cn.syritra.model;

import java.util.List;

public class HealthyNewsData {

	private List<HealthyNewsListItem> newsList;
	private String nextID;
	public List<HealthyNewsListItem> getNewsList() {
		return newsList;
	}
	public void setNewsList(List<HealthyNewsListItem> newsList) {
		this.newsList = newsList;
	}
	public String getNextID() {
		return nextID;
	}
	public void setNextID(String nextID) {
		this.nextID = nextID;
	}
}
