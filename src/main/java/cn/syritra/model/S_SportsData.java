/*
 * Public-field record of one day's activity counters, with a date string for display.
 */
package cn.syritra.model;

import cn.syritra.util.DateUtils;

import java.util.Date;

public class S_SportsData {
	public int id;
	public int activetime = 0;//活动时间
	public int calories;//卡洛里
	public Date date;//入库时间 
	public String strDate;
	public float distance;//运动距离
	public int step; //步数
	public float speed;//速度
	public int target_step;//目标计步数 
	public int restcal;//剩余卡洛里
	public S_SportsData(){
		super();
	}
	/**
	 * speed, target_step, restcal and id keep their default 0.
	 */
	public S_SportsData(int activetime1, int calories1, Date date1,
			float distance1, int step1) {
		this.activetime = activetime1;
		this.calories = calories1;
		this.date = date1;
		this.distance = distance1;
		this.step = step1;
		// Must follow the assignment to this.date, since it formats that field with the
		// "yyyy-MM-dd" pattern.
		this.strDate = DateUtils.formatDate(date,"yyyy-MM-dd");
	}

}
