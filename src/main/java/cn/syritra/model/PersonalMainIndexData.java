/*
 * Groups banner strings, health record items and a single MotionDataItem. Every field stays null
 * until its setter runs.
 */
package cn.syritra.model;

import java.util.List;

public class PersonalMainIndexData {
    private List<String> bannerList;
    private List<HealthRecordsItem> healthRecords;
    private MotionDataItem motionData;

    /**
     * Package-private, so code outside this package cannot call it directly.
     */
    PersonalMainIndexData() {}

	public List<HealthRecordsItem> getHealthRecords() {
		return healthRecords;
	}

	public void setHealthRecords(List<HealthRecordsItem> healthRecords) {
		this.healthRecords = healthRecords;
	}

	public MotionDataItem getMotionData() {
		return motionData;
	}

	public void setMotionData(MotionDataItem motionData) {
		this.motionData = motionData;
	}

	public List<String> getBannerList() {
		return bannerList;
	}

	public void setBannerList(List<String> bannerList) {
		this.bannerList = bannerList;
	}
	
}
