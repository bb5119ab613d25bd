/*
 * Holds one blood sugar chart point, a value and a date both as text, and makes it Parcelable so
 * points can pass in a Bundle. Fields are written and read in the same order, value then date.
 */
package cn.syritra.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 血糖图表数据点，通过 Bundle 传给图表页
 */
public class BloodSugarData implements Parcelable {

	private String value; // 血糖
	private String createdAt; // 日期，图表横轴

	public BloodSugarData() {
	}

	/**
	 * Rebuilds points on the receiving side; Parcelable requires this static field.
	 */
	public static final Creator<BloodSugarData> CREATOR = new Creator<BloodSugarData>() {

		@Override
		public BloodSugarData[] newArray(int size) {
			return new BloodSugarData[size];
		}

		@Override
		public BloodSugarData createFromParcel(Parcel source) {
			// The reads follow the write order in writeToParcel.
			BloodSugarData data = new BloodSugarData();
			data.value = source.readString();
			data.createdAt = source.readString();
			return data;
		}
	};

	@Override
	public int describeContents() {
		// No file descriptors are written.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Null strings are allowed and come back as null.
		dest.writeString(value);
		dest.writeString(createdAt);
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getCreatedAt() {
		return createdAt;
	}

	public void setCreatedAt(String createdAt) {
		this.createdAt = createdAt;
	}
}
