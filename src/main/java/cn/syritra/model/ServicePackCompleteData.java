/*
 * Wraps a list of ServicePackComplete items; the list is null until setList.
 */
package cn.syritra.model;

import java.util.List;

public class ServicePackCompleteData {
	private List<ServicePackComplete> list;

	public List<ServicePackComplete> getList() {
		return list;
	}

	public void setList(List<ServicePackComplete> list) {
		this.list = list;
	}
	
}
