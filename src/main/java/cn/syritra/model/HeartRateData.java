/*
 * Parcelable chart point that lets heart-rate readings travel in a Bundle to the chart page. Both
 * fields are strings, so the chart side parses the reading and uses createdAt as the label on the
 * horizontal axis.
 */
package cn.syritra.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 心率图表数据点，通过 Bundle 传给图表页
 */
public class HeartRateData implements Parcelable {

	private String value; // 心率
	private String createdAt; // 日期，图表横轴

	public HeartRateData() {
	}

	public static final Creator<HeartRateData> CREATOR = new Creator<HeartRateData>() {

		@Override
		public HeartRateData[] newArray(int size) {
			return new HeartRateData[size];
		}

		@Override
		public HeartRateData createFromParcel(Parcel source) {
			// The reads follow the write order in writeToParcel.
			HeartRateData data = new HeartRateData();
			data.value = source.readString();
			data.createdAt = source.readString();
			return data;
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order here and the read order in CREATOR must change together; null strings
		// pass through writeString and readString as null.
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
