/*
 * Wraps a list of ServicePackDetail items, null until setList.
 */
package cn.syritra.model;

import java.util.List;

public class ServicePackDetailData {
	private List<ServicePackDetail> list;

	public List<ServicePackDetail> getList() {
		return list;
	}

	public void setList(List<ServicePackDetail> list) {
		this.list = list;
	}
	
}
