/*
 * Carries one service pack item line as twelve string fields and makes it Parcelable for passing
 * between Android components. writeToParcel writes the twelve values in field declaration order,
 * and the CREATOR reads them back into the twelve-argument constructor in that same order. Values
 * that describe counts, nfwcs and yfwcs, are held as strings, so any arithmetic on them needs
 * parsing by the caller. Both constructors are package-private.
 */
package cn.syritra.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ServicePackDetail implements Parcelable {
	/**
	 * 主键ID
	 */
    private String id;
	/**
	 * 点购ID
	 */ 
    private String dgid;
	/**
	 * 服务包ID
	 */
    private String fwbid;
	/**
	 * 个人档案id
	 */
    private String grdabh;
	/**
	 * 签约医生id
	 */
    private String ysoid;
	/**
	 * 项目明细ID
	 */
    private String xmmxid;
	/**
	 * 每个条项目对包含次数
	 */
    private String nfwcs;
	/**
	 * 服务等级
	 */
    private String fwdj;
	/**
	 * 已服务次数
	 */
    private String yfwcs;
	/**
	 * 状态
	 */
    private String zt;
	/**
	 * 项目名称
	 */
    private String xmmc;
	/**
	 * 服务描述
	 */
    private String fwms;

    /**
     * Leaves every field null.
     */
    ServicePackDetail(){}
    /**
     * Argument order is the contract with createFromParcel: id, dgid, fwbid, grdabh, ysoid,
     * xmmxid, nfwcs, fwdj, yfwcs, zt, xmmc, fwms.
     */
    ServicePackDetail(String id,String dgid,String fwbid,String grdabh,String ysoid,String xmmxid,String nfwcs,String fwdj,String yfwcs,String zt,String xmmc,String fwms){
    	this.id = id;
    	this.dgid = dgid;
    	this.fwbid = fwbid;
    	this.grdabh = grdabh;
    	this.ysoid = ysoid;
    	this.xmmxid = xmmxid;
    	this.nfwcs = nfwcs;
    	this.fwdj = fwdj;
    	this.yfwcs = yfwcs;
    	this.zt = zt;
    	this.xmmc = xmmc;
    	this.fwms = fwms;
    }
	/**
	 * Returns the shared static CREATOR instance.
	 */
	public static Creator<ServicePackDetail> getCREATOR() {
		return CREATOR;
	}
	@Override
	public int describeContents() {
		return 0;
	}
	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		parcel.writeString(id);
		parcel.writeString(dgid);
		parcel.writeString(fwbid);
		parcel.writeString(grdabh);
		parcel.writeString(ysoid);
		parcel.writeString(xmmxid);
		parcel.writeString(nfwcs);
		parcel.writeString(fwdj);
		parcel.writeString(yfwcs);
		parcel.writeString(zt);
		parcel.writeString(xmmc);
		parcel.writeString(fwms);
	}
	/**
	 * Must stay public static final and named CREATOR for Android to rebuild instances from a
	 * parcel.
	 */
	public static final Creator<ServicePackDetail> CREATOR = new Creator<ServicePackDetail>() {
		
		@Override
		public ServicePackDetail[] newArray(int size) {
			return new ServicePackDetail[size];
		}
		
		@Override
		public ServicePackDetail createFromParcel(Parcel source) {
			// Java evaluates the twelve readString arguments left to right, so the first value
			// written lands in id and the last in fwms.
			return new ServicePackDetail(source.readString(),
					source.readString(), source.readString(), source.readString(),
					source.readString(), source.readString(), source.readString(),
					source.readString(),source.readString(),source.readString(),source.readString(),source.readString());
		}
	};
	public String getDgid() {
		return dgid;
	}
	public void setDgid(String dgid) {
		this.dgid = dgid;
	}
	public String getFwbid() {
		return fwbid;
	}
	public void setFwbid(String fwbid) {
		this.fwbid = fwbid;
	}
	public String getFwdj() {
		return fwdj;
	}
	public void setFwdj(String fwdj) {
		this.fwdj = fwdj;
	}
	public String getFwms() {
		return fwms;
	}
	public void setFwms(String fwms) {
		this.fwms = fwms;
	}
	public String getGrdabh() {
		return grdabh;
	}
	public void setGrdabh(String grdabh) {
		this.grdabh = grdabh;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}

	public String getNfwcs() {
		return nfwcs;
	}
	public void setNfwcs(String nfwcs) {
		this.nfwcs = nfwcs;
	}
	public String getXmmc() {
		return xmmc;
	}
	public void setXmmc(String xmmc) {
		this.xmmc = xmmc;
	}
	public String getXmmxid() {
		return xmmxid;
	}
	public void setXmmxid(String xmmxid) {
		this.xmmxid = xmmxid;
	}
	public String getYfwcs() {
		return yfwcs;
	}
	public void setYfwcs(String yfwcs) {
		this.yfwcs = yfwcs;
	}

	public String getYsoid() {
		return ysoid;
	}
	public void setYsoid(String ysoid) {
		this.ysoid = ysoid;
	}
	public String getZt() {
		return zt;
	}
	public void setZt(String zt) {
		this.zt = zt;
	}
	
}
