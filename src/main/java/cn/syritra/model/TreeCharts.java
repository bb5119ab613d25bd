/*
 * Groups three chart data lists: blood pressure, heart rate and blood sugar. Each list is null
 * until its setter runs.
 */
package cn.syritra.model;

import java.util.List;

/**
 * The blood pressure list uses TreeChartsData, while the other two lists use their own element
 * types.
 */
public class TreeCharts {
	/**
	 * 血压判断项图标数据
	 */
    private List<TreeChartsData> bloodPressure;
	/**
	 * 心率判断项图标数据
	 */
    private List<HeartRateData> heartRate;
	/**
	 * 血糖判断项图标数据
	 */
    private List<BloodSugarData> bloodSugar;
    
	public List<TreeChartsData> getBloodPressure() {
		return bloodPressure;
	}
	public void setBloodPressure(List<TreeChartsData> bloodPressure) {
		this.bloodPressure = bloodPressure;
	}
	public List<BloodSugarData> getBloodSugar() {
		return bloodSugar;
	}
	public void setBloodSugar(List<BloodSugarData> bloodSugar) {
		this.bloodSugar = bloodSugar;
	}
	public List<HeartRateData> getHeartRate() {
		return heartRate;
	}
	public void setHeartRate(List<HeartRateData> heartRate) {
		this.heartRate = heartRate;
	}
}
