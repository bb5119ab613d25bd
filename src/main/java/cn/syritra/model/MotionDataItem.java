/*
 * Holds one user's calorie, distance and two rank values as strings, and makes them Parcelable so
 * they can be passed between Android components. writeToParcel and CREATOR must agree on field
 * order: the four strings are written and read back in the sequence calorie, distance, publicRank,
 * innerRank.
 */
package cn.syritra.model;

import android.os.Parcel;
import android.os.Parcelable;

public class MotionDataItem implements Parcelable{
	/**
	 * 卡路里
	 */
    private String calorie;
	/**
	 * 里程
	 */
    private String distance;
	/**
	 * 企业内排名
	 */
    private String innerRank;
	/**
	 * 公网排名
	 */
    private String publicRank;

    public MotionDataItem(){}
    /**
     * Parameter order follows the parcel write order, with publicRank before innerRank, so the
     * CREATOR can pass reads straight through.
     */
    MotionDataItem(String calorie,String distance,String publicRank,String innerRank){
    	this.calorie = calorie;
    	this.distance = distance;
    	this.publicRank = publicRank;
    	this.innerRank = innerRank;
    }
	public String getCalorie() {
		return calorie;
	}
	public void setCalorie(String calorie) {
		this.calorie = calorie;
	}
	public String getDistance() {
		return distance;
	}
	public void setDistance(String distance) {
		this.distance = distance;
	}
	public String getInnerRank() {
		return innerRank;
	}
	public void setInnerRank(String innerRank) {
		this.innerRank = innerRank;
	}
	public String getPublicRank() {
		return publicRank;
	}
	public void setPublicRank(String publicRank) {
		this.publicRank = publicRank;
	}
	@Override
	public int describeContents() {
		return 0;
	}
	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		parcel.writeString(calorie);
		parcel.writeString(distance);
		parcel.writeString(publicRank);
		parcel.writeString(innerRank);
	}

	public static final Creator<MotionDataItem> CREATOR = new Creator<MotionDataItem>() {

		@Override
		public MotionDataItem[] newArray(int size) {
			return new MotionDataItem[size];
		}
		
		@Override
		public MotionDataItem createFromParcel(Parcel source) {
			// Java evaluates arguments left to right, so each readString takes the next value in
			// write order.
			return new MotionDataItem(source.readString(), source.readString(), source.readString(), source.readString());
		}
	};
}
