/*
 * Public-field record of one night's sleep figures, with text copies of some dates for display.
 */
package cn.syritra.model;

import cn.syritra.util.DateUtils;

import java.util.Date;

public class S_SleepData {
	public Date date;//入库时间
	public String strDate;
	public int deep_time;//深度睡眠时间（分钟）
	public int enter_time;//入睡时间（分钟）
	public int spindles_time;//浅度睡眠时间（分钟）
	public Date start_time;//入睡时刻
	public String strStart_time;
	public int wakeup_time;//清醒时间（分钟）
	public int wakeup_count;//醒来次数
	public int rem_time;//rem时间（分钟）
	public Date total_time;//总睡眠时间
	public String strTotal_time;
	
	/**
	 * Sets only four figures; strTotal_time is derived from total_time with the "HH:mm" pattern,
	 * while strDate and strStart_time stay null.
	 */
	public S_SleepData(int deep_time,int rem_time,Date total_time,int wakeup_time){
		this.deep_time = deep_time;
		this.rem_time = rem_time;
		this.total_time = total_time;
		this.wakeup_time = wakeup_time;
		this.strTotal_time = DateUtils.formatDate(total_time, "HH:mm");
	}

	public S_SleepData() {
		super();
	}
}
