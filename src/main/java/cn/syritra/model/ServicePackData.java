/*
 * Wraps a list of ServicePack items, null until setList.
 */
package cn.syritra.model;

import java.util.List;

public class ServicePackData {
	private List<ServicePack> list;

	public List<ServicePack> getList() {
		return list;
	}

	public void setList(List<ServicePack> list) {
		this.list = list;
	}
	
}
