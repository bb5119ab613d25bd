/*
 * Pairs a list of TreeCount items with a TreeCharts object; the package-private constructor lets
 * only code in cn.syritra.model call new on it.
 */
package cn.syritra.model;

import java.util.List;

/**
 * 健康树数据
 */
public class HealthTreeData {

	private List<TreeCount> items;
	private TreeCharts charts;

	HealthTreeData() {
	}

	public List<TreeCount> getItems() {
		return items;
	}

	public void setItems(List<TreeCount> items) {
		this.items = items;
	}

	public TreeCharts getCharts() {
		return charts;
	}

	public void setCharts(TreeCharts charts) {
		this.charts = charts;
	}
}
