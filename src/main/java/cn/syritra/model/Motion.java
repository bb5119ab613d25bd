/*
 * Carries one recorded activity (sport type, distance, times, calories, location, upload flag,
 * step count and user id) and can be passed between Android components as a Parcelable.
 * writeToParcel and CREATOR must write and read the same ten values in the same order. The user id
 * goes last and is set separately, because the full constructor has no parameter for it.
 */
package cn.syritra.model;

import android.os.Parcel;
import android.os.Parcelable;

import cn.syritra.gps.SportsType;
import cn.syritra.util.DateUtils;

/**
 * 运动信息类
 */
public class Motion implements Parcelable {

	private String mUserId;
	private SportsType mSportsType; // 运动类型
	private float mDistance; // 运动距离
	private long mStartTime; // 开始时间
	private long mEndTime; // 结束时间
	private float mCalories; // 消耗卡路里
	private String mLocation;
	private long mTotalTime;
	/**
	 * Starts at 1 with the no-argument constructor; the full constructor overrides it with its own
	 * argument.
	 */
	private int mIsUpLoad = 1; // 该运动信息是否上传，默认1
	private int mStep = 0;	// 步数

	/**
	 * Parcelable
	 */
	public static final Parcelable.Creator<Motion> CREATOR = new Parcelable.Creator<Motion>() {
		@Override
		public Motion[] newArray(int size) {
			return new Motion[size];
		}

		@Override
		public Motion createFromParcel(Parcel source) {
			// The reads must follow the order in writeToParcel exactly: type, distance, total
			// time, calories, location, start, end, upload flag, step, user id. The class loader
			// comes from MotionType while the value is cast to SportsType.
			Motion motion = new Motion((SportsType) source.readValue(MotionType.class.getClassLoader()), source.readFloat(), source.readLong(), source.readFloat(), source.readString(), source.readLong(),
					source.readLong(), source.readInt(), source.readInt());
			motion.setUserId(source.readString());
			return motion;
		}
	};

	/**
	 * 不带步数的，for老代码
	 */
	public Motion() {
		super();
	}

	/**
	 * Sets every field except mUserId, which stays null until setUserId is called; the no-argument
	 * constructor leaves mSportsType null and mStep at 0.
	 */
	public Motion(SportsType sportsType, float distance, long totalTime, float calories, String location, long startDateTime, long endDateTime, int isUpLoad, int step) {
		super();
		this.mSportsType = sportsType;
		this.mDistance = distance;
		this.mTotalTime = totalTime;
		this.mCalories = calories;
		this.mLocation = location;
		this.mStartTime = startDateTime;
		this.mEndTime = endDateTime;
		this.mIsUpLoad = isUpLoad;
		this.mStep = step;
	}

	@Override
	public int describeContents() {
		// 0 means the parcel carries no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// writeValue tags the value's type so that readValue can restore it; a null sport type is
		// written and read back as null.
		dest.writeValue(this.mSportsType);
		dest.writeFloat(this.mDistance);
		dest.writeLong(this.mTotalTime);
		dest.writeFloat(this.mCalories);
		dest.writeString(this.mLocation);
		dest.writeLong(this.mStartTime);
		dest.writeLong(this.mEndTime);
		dest.writeInt(this.mIsUpLoad);
		dest.writeInt(this.mStep);
		// Written last to match the separate setUserId call that follows construction in
		// createFromParcel.
		dest.writeString(this.mUserId);
	}

	public SportsType getSportsType() {
		return mSportsType;
	}

	public void setSportsType(SportsType sportsType) {
		this.mSportsType = sportsType;
	}

	/**
	 * 设置运动类型
	 * @param sportsType motionType ordinal
	 */
	public void setSportsType(int sportsType) {
		this.mSportsType = SportsType.getValue(sportsType);
	}

	/**
	 * 设置运动类型
	 * @param sportsType motionType name
	 */
	public void setSportsType(String sportsType) {
		// valueOf needs the exact constant name; it throws IllegalArgumentException for any other
		// string and NullPointerException for null.
		this.mSportsType = SportsType.valueOf(sportsType);
	}

	public long getStartTime() {
		return mStartTime;
	}

	public void setStartTime(long startTime) {
		this.mStartTime = startTime;
	}

	public long getEndTime() {
		return mEndTime;
	}

	public void setEndTime(long endTime) {
		this.mEndTime = endTime;
	}

	public float getDistance() {
		return mDistance;
	}

	public void setDistance(float distance) {
		this.mDistance = distance;
	}

	public long getTotalTime() {
		return mTotalTime;
	}

	public void setTotalTime(long totalTime) {
		this.mTotalTime = totalTime;
	}

	public float getCalories() {
		return mCalories;
	}

	public void setCalories(float calories) {
		this.mCalories = calories;
	}

	public String getLocation() {
		return mLocation;
	}

	public void setLocation(String location) {
		this.mLocation = location;
	}

	/**
	 * 获得该运动信息持续的时间
	 */
	public String getDuration() {
		// DateUtils computes the interval from the start and end times, and the result is
		// converted to text with String.valueOf.
		return String.valueOf(DateUtils.getIntervalTime(mStartTime, mEndTime));
	}

	public String getTime() {
		return DateUtils.getTime(mStartTime, mEndTime);
	}

	public int getIsUpLoad() {
		return mIsUpLoad;
	}

	public void setIsUpLoad(int isUpLoad) {
		this.mIsUpLoad = isUpLoad;
	}

	public int getStep() {
		return mStep;
	}

	public void setStep(int step) {
		this.mStep = step;
	}

	public String getUserId() {
		return mUserId;
	}

	public void setUserId(String userId) {
		this.mUserId = userId;
	}
}
