/*
 * Holds one blood pressure chart point as three strings and makes it Parcelable, so a list of
 * points can travel in a Bundle. writeToParcel and CREATOR.createFromParcel must handle the fields
 * in the same order: systolic, diastolic, then date.
 */
package cn.syritra.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 血压图表数据点，由 "收缩压/舒张压" 拆分而来，通过 Bundle 传给图表页
 */
public class BloodPressureData implements Parcelable {

	private String systolic; // 收缩压
	private String diastolic; // 舒张压
	private String createdAt; // 日期，图表横轴

	public BloodPressureData() {
	}

	/**
	 * Parcelable requires this static CREATOR; the receiving side uses it to rebuild points and
	 * arrays of points.
	 */
	public static final Creator<BloodPressureData> CREATOR = new Creator<BloodPressureData>() {

		@Override
		public BloodPressureData[] newArray(int size) {
			return new BloodPressureData[size];
		}

		@Override
		public BloodPressureData createFromParcel(Parcel source) {
			// The reads follow the write order in writeToParcel.
			BloodPressureData data = new BloodPressureData();
			data.systolic = source.readString();
			data.diastolic = source.readString();
			data.createdAt = source.readString();
			return data;
		}
	};

	@Override
	public int describeContents() {
		// No file descriptors are written, so the flags are 0.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// writeString accepts null, and readString then gives null back, so unset fields survive
		// the trip.
		dest.writeString(systolic);
		dest.writeString(diastolic);
		dest.writeString(createdAt);
	}

	public String getSystolic() {
		return systolic;
	}

	public void setSystolic(String systolic) {
		this.systolic = systolic;
	}

	public String getDiastolic() {
		return diastolic;
	}

	public void setDiastolic(String diastolic) {
		this.diastolic = diastolic;
	}

	public String getCreatedAt() {
		return createdAt;
	}

	public void setCreatedAt(String createdAt) {
		this.createdAt = createdAt;
	}
}
