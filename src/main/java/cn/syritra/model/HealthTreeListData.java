/*
 * Holds two lists, addList of TreeAddDetail and list of TreeDetail; both are null until set and
 * are stored as given.
 */
package cn.syritra.model;

import java.util.List;

public class HealthTreeListData {

	private List<TreeAddDetail> addList;
	private List<TreeDetail> list;
	public List<TreeAddDetail> getAddList() {
		return addList;
	}
	public void setAddList(List<TreeAddDetail> addList) {
		this.addList = addList;
	}
	public List<TreeDetail> getList() {
		return list;
	}
	public void setList(List<TreeDetail> list) {
		this.list = list;
	}
}
