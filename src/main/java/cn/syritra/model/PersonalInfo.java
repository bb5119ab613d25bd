/*
 * Carries one user profile, or one family-group member, in three forms: the fields below, a Parcel
 * for passing between screens, and the stored JSON. writeToParcel and CREATOR move the same
 * seventeen fields in the same order, with the enum sent as its name. Setting a non-empty name
 * also recomputes sortLetters through CharacterParser, so list indexing follows the latest name.
 */
package cn.syritra.model;

import android.os.Parcel;
import android.os.Parcelable;

import cn.syritra.util.CharacterParser;
import cn.syritra.util.StringUtil;

/**
 * 用户资料，也用作家庭组成员。
 * Strings default to "" rather than null, and wristBandVersion to W1: the profile is saved as
 * JSON.toJSONString of this class, so every field of the stored user info must be held here.
 */
public class PersonalInfo implements Parcelable {

	private long id = 0;
	private String username = "";
	private String realName = "";
	/**
	 * 家庭组成员的显示名
	 */
	private String name = "";
	private String sex = "";
	private String mobile = "";
	/**
	 * 头像路径
	 */
	private String photoPath = "";
	/**
	 * 出生年月日，0 表示未设置
	 */
	private int year = 0;
	private int month = 0;
	private int day = 0;
	private String idNo = ""; // 身份证号
	private String wristbandId = ""; // 手环ID
	private String weighingScaleId = ""; // 体重秤ID
	private String bloodPressureMonitorId = ""; // 血压计ID
	private String enterpriseName = ""; // 企业名称
	/**
	 * The W1 default gives a profile that has no band setting a version name that survives
	 * writeToParcel and valueOf on the way back.
	 */
	private WristBandVersion wristBandVersion = WristBandVersion.W1; // 手环版本
	/**
	 * 显示数据拼音的首字母，没有名字时为 "#"
	 */
	private String sortLetters = "#";

	public PersonalInfo() {
	}

	/**
	 * Rebuilds a profile from a Parcel filled by writeToParcel. The no-arg constructor first sets
	 * every default, then each read overwrites it.
	 */
	public static final Creator<PersonalInfo> CREATOR = new Creator<PersonalInfo>() {

		@Override
		public PersonalInfo[] newArray(int size) {
			return new PersonalInfo[size];
		}

		@Override
		public PersonalInfo createFromParcel(Parcel source) {
			// The reads follow the write order in writeToParcel.
			PersonalInfo info = new PersonalInfo();
			info.id = source.readLong();
			info.username = source.readString();
			info.realName = source.readString();
			info.name = source.readString();
			info.sex = source.readString();
			info.mobile = source.readString();
			info.photoPath = source.readString();
			info.year = source.readInt();
			info.month = source.readInt();
			info.day = source.readInt();
			info.idNo = source.readString();
			info.wristbandId = source.readString();
			info.weighingScaleId = source.readString();
			info.bloodPressureMonitorId = source.readString();
			info.enterpriseName = source.readString();
			// valueOf needs the exact constant name that writeToParcel wrote with name(); any
			// other text throws IllegalArgumentException.
			info.wristBandVersion = WristBandVersion.valueOf(source.readString());
			info.sortLetters = source.readString();
			return info;
		}
	};

	@Override
	public int describeContents() {
		// Returns 0 because nothing written here is a file descriptor.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The order of these writes is the wire format. Adding, removing or reordering a field
		// here needs the same change in createFromParcel, or later reads land on the wrong values.
		dest.writeLong(id);
		dest.writeString(username);
		dest.writeString(realName);
		dest.writeString(name);
		dest.writeString(sex);
		dest.writeString(mobile);
		dest.writeString(photoPath);
		dest.writeInt(year);
		dest.writeInt(month);
		dest.writeInt(day);
		dest.writeString(idNo);
		dest.writeString(wristbandId);
		dest.writeString(weighingScaleId);
		dest.writeString(bloodPressureMonitorId);
		dest.writeString(enterpriseName);
		dest.writeString(wristBandVersion.name());
		dest.writeString(sortLetters);
	}

	public long getId() {
		return id;
	}
	public void setId(long id) {
		this.id = id;
	}
	public String getUsername() {
		return username;
	}
	public void setUsername(String username) {
		this.username = username;
	}
	public String getRealName() {
		return realName;
	}
	public void setRealName(String realName) {
		this.realName = realName;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
		// When StringUtil.isEmpty holds, sortLetters keeps its old value, so blanking the name
		// does not reset the index letter to "#".
		if (!StringUtil.isEmpty(name)) {
			this.setSortLetters(name);
		}
	}
	public String getSex() {
		return sex;
	}
	public void setSex(String sex) {
		this.sex = sex;
	}
	public String getMobile() {
		return mobile;
	}
	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
	public String getPhotoPath() {
		return photoPath;
	}
	public void setPhotoPath(String photoPath) {
		this.photoPath = photoPath;
	}
	public int getYear() {
		return year;
	}
	public void setYear(int year) {
		this.year = year;
	}
	public int getMonth() {
		return month;
	}
	public void setMonth(int month) {
		this.month = month;
	}
	public int getDay() {
		return day;
	}
	public void setDay(int day) {
		this.day = day;
	}
	public String getIdNo() {
		return idNo;
	}
	public void setIdNo(String idNo) {
		this.idNo = idNo;
	}
	public String getWristbandId() {
		return wristbandId;
	}
	public void setWristbandId(String wristbandId) {
		this.wristbandId = wristbandId;
	}
	public String getWeighingScaleId() {
		return weighingScaleId;
	}
	public void setWeighingScaleId(String weighingScaleId) {
		this.weighingScaleId = weighingScaleId;
	}
	public String getBloodPressureMonitorId() {
		return bloodPressureMonitorId;
	}
	public void setBloodPressureMonitorId(String bloodPressureMonitorId) {
		this.bloodPressureMonitorId = bloodPressureMonitorId;
	}
	public String getEnterpriseName() {
		return enterpriseName;
	}
	public void setEnterpriseName(String enterpriseName) {
		this.enterpriseName = enterpriseName;
	}
	public WristBandVersion getWristBandVersion() {
		return wristBandVersion;
	}
	public void setWristBandVersion(WristBandVersion wristBandVersion) {
		this.wristBandVersion = wristBandVersion;
	}
	public String getSortLetters() {
		return sortLetters;
	}

	/**
	 * Takes a name, not a letter, and stores the letter derived from it: "张三" gives "Z" and "42"
	 * gives "#". A single stored letter passed back in, as a setter-based JSON parser would, comes
	 * out the same: "Z" stays "Z" and "#" stays "#".
	 */
	public void setSortLetters(String name) {
		this.sortLetters = CharacterParser.getInstance().getSortLetter(name);
	}
}
