/*
 * Carries one service pack record as nine string fields and makes it Parcelable for passing
 * between Android components. The nine values go into the parcel in field declaration order and
 * come back through the nine-argument constructor in that same order. Both constructors are
 * package-private, so other code builds instances through the CREATOR or within this package.
 */
package cn.syritra.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ServicePack implements Parcelable{
	/**
	 * 主键ID
	 */
    private String id;
	/**
	 * 个人档案id
	 */ 
    private String grdabh;
	/**
	 * 签约医生id
	 */
    private String ysoid;
	/**
	 * 服务包ID
	 */
    private String fwbid;
	/**
	 * 服务包名称
	 */
    private String fwbmc;
	/**
	 * 服务包价格
	 */
    private String fwbjg;
	/**
	 * 点购日期
	 */
    private String dgrq;
	/**
	 * 服务包开始日期
	 */
    private String fwsxrq;
	/**
	 * 服务包结束日期
	 */
    private String fwjzrq;

    /**
     * Leaves every field null.
     */
    ServicePack(){}
    /**
     * Argument order matches both field order and the write order in writeToParcel, which the
     * CREATOR relies on.
     */
    ServicePack(String id,String grdabh,String ysoid,String fwbid,String fwbmc,String fwbjg,String dgrq,String fwsxrq,String fwjzrq){
    	this.id = id;
    	this.grdabh = grdabh;
    	this.ysoid = ysoid;
    	this.fwbid = fwbid;
    	this.fwbmc = fwbmc;
    	this.fwbjg = fwbjg;
    	this.dgrq = dgrq;
    	this.fwsxrq = fwsxrq;
    	this.fwjzrq = fwjzrq;
    }
	/**
	 * Returns the shared static CREATOR, not a new instance.
	 */
	public static Creator<ServicePack> getCREATOR() {
		return CREATOR;
	}
	@Override
	public int describeContents() {
		return 0;
	}
	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		parcel.writeString(id);
		parcel.writeString(grdabh);
		parcel.writeString(ysoid);
		parcel.writeString(fwbid);
		parcel.writeString(fwbmc);
		parcel.writeString(fwbjg);
		parcel.writeString(dgrq);
		parcel.writeString(fwsxrq);
		parcel.writeString(fwjzrq);
	}
	/**
	 * Android finds this through a public static final field named CREATOR, so its name and
	 * modifiers must stay as they are.
	 */
	public static final Creator<ServicePack> CREATOR = new Creator<ServicePack>() {
		
		@Override
		public ServicePack[] newArray(int size) {
			return new ServicePack[size];
		}
		
		@Override
		public ServicePack createFromParcel(Parcel source) {
			// Nine readString calls, evaluated left to right, consume the nine strings in the
			// order they were written.
			return new ServicePack(source.readString(),
					source.readString(), source.readString(), source.readString(),
					source.readString(), source.readString(), source.readString(),
					source.readString(),source.readString());
		}
	};
	public String getDgrq() {
		return dgrq;
	}
	public void setDgrq(String dgrq) {
		this.dgrq = dgrq;
	}
	public String getFwbid() {
		return fwbid;
	}
	public void setFwbid(String fwbid) {
		this.fwbid = fwbid;
	}
	public String getFwbmc() {
		return fwbmc;
	}
	public void setFwbmc(String fwbmc) {
		this.fwbmc = fwbmc;
	}
	public String getFwjzrq() {
		return fwjzrq;
	}
	public void setFwjzrq(String fwjzrq) {
		this.fwjzrq = fwjzrq;
	}
	public String getFwsxrq() {
		return fwsxrq;
	}
	public void setFwsxrq(String fwsxrq) {
		this.fwsxrq = fwsxrq;
	}
	public String getGrdabh() {
		return grdabh;
	}
	public void setGrdabh(String grdabh) {
		this.grdabh = grdabh;
	}
	public String getFwbjg() {
		return fwbjg;
	}
	public void setFwbjg(String fwbjg) {
		this.fwbjg = fwbjg;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}

	public String getYsoid() {
		return ysoid;
	}
	public void setYsoid(String ysoid) {
		this.ysoid = ysoid;
	}
	
}
