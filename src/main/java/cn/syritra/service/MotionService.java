/*
 * Keeps phone workouts and wristband daily totals in one local table and syncs them with the
 * server. Local writes build a GPSTotal and hand it to GPSMainDAO. Network calls wrap the caller's
 * ResponseHandler in OurTextHttpResponseHandler, tagged with the method name. IsUpload separates
 * pending rows (0) from uploaded ones (1): wristband totals are saved at 0, server history at 1,
 * and a successful upload at stop flips pending phone rows to 1.
 */
package cn.syritra.service;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import cn.syritra.controller.IHealthActivity;
import cn.syritra.dao.GPSMainDAO;
import cn.syritra.dao.ResponseHandler;
import cn.syritra.gps.GPSTotal;
import cn.syritra.gps.SportsType;
import cn.syritra.http.IHealthClient;
import cn.syritra.model.Motion;
import cn.syritra.model.S_SportsData;
import cn.syritra.util.ActivityUtil;
import cn.syritra.util.NetworkUtils;
import cn.syritra.util.OurTextHttpResponseHandler;
import cn.syritra.util.StringUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.joda.time.DateTime;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 运动服务类：手机运动和手环每日数据都存在 gpsmain 表（GPSMainDAO），并与服务器同步。
 */
public class MotionService {
	/** 本地记录的用户标识，与 NewMotionActivityNew 一致 */
	private static final String LOCAL_USER = "1";

	private final Context mContext;
	private final GPSMainDAO mGPSMainDAO;

	public MotionService(Context context) {
		mContext = context;
		mGPSMainDAO = new GPSMainDAO(context);
	}

	/**
	 * 取得某一天（当天 0 点到次日 0 点）的所有运动记录，没有时返回空列表
	 */
	public List<Motion> getMotionDataByDay(DateTime day) {
		// withTimeAtStartOfDay and plusDays use the DateTime's own zone. So 15:30 on a day maps to
		// that day's 00:00 through the next 00:00, and on a daylight-saving change the span is 23
		// or 25 hours.
		DateTime start = day.withTimeAtStartOfDay();
		return mGPSMainDAO.getAllByDay(start.getMillis(), start.plusDays(1).getMillis());
	}

	/**
	 * 获取某天(yyyy-MM-dd)的分享数据
	 */
	public void tryGetShareData(String date, ResponseHandler handler) {
		IHealthClient.tryGetShareData(date, new OurTextHttpResponseHandler(handler, "tryGetShareData", mContext), mContext);
	}

	/**
	 * 排名，groupId 为 -1 时为全部排名，否则为圈子排名
	 */
	public void getMotionRanks(long groupId, String days, String source, int limit, int start, ResponseHandler handler) {
		IHealthClient.tryGetMotionRanks(groupId, days, source, limit, start,
				new OurTextHttpResponseHandler(handler, "getMotionRanks", mContext), mContext);
	}

	/**
	 * 上传运动数据，手环数据和手机数据分别上传
	 */
	public void tryPostMotionData(String json, SportsType sportsType, ResponseHandler handler) {
		IHealthClient.startPostMotionDataRequest(json, sportsType,
				new OurTextHttpResponseHandler(handler, "tryPostMotionData", mContext), mContext);
	}

	/**
	 * 手环未上传的每日数据，没有时返回空列表
	 */
	public List<S_SportsData> getWristSportsDataNotUpLoad() {
		List<S_SportsData> sportsData = mGPSMainDAO.getWristDataNotUpLoad();
		// The DAO may return null; this substitution gives callers a list they can always iterate.
		return sportsData == null ? new ArrayList<S_SportsData>() : sportsData;
	}

	/**
	 * 修改手环数据的上传标志
	 */
	public void updateSansuiSportsIsUpLoad(int isUpLoad) {
		// No date is passed, so the flag is set per sports type, not per day.
		mGPSMainDAO.UpdateIsUpLoad(isUpLoad, SportsType.Wrist);
	}

	/**
	 * 保存手环某一天的数据：一天一行，开始时间为当天 0 点，结束时间加上活动分钟数；步数增加时才更新
	 */
	public void updateSansuiSports(int step, float distance, int calories, int restcal, Date day, int activeMinutes) {
		// day is not truncated here, so the caller must pass that day's 00:00, which becomes
		// StartDateTime.
		GPSTotal gpsTotal = new GPSTotal();
		gpsTotal.userid = LOCAL_USER;
		gpsTotal.sportsType = SportsType.Wrist.ordinal();
		gpsTotal.StartDateTime = day.getTime();
		// 90 active minutes give EndDateTime = start + 5,400,000 ms and TotalTime 5,400,000. The L
		// suffix keeps the end time in long arithmetic.
		gpsTotal.EndDateTime = day.getTime() + activeMinutes * 60000L;
		gpsTotal.TotalTime = activeMinutes * 60000;
		gpsTotal.TotalDistance = distance;
		gpsTotal.TotalCostEnergy = calories;
		// The row handed to the DAO always carries 0, marking the day as pending for the next
		// wristband upload.
		gpsTotal.IsUpload = 0;
		mGPSMainDAO.UpdateWristData(step, gpsTotal);
	}

	/**
	 * 上传手环心率
	 */
	public void tryPostWristHeartRateDataRequest(int value, ResponseHandler handler) {
		IHealthClient.startWristHeartRateDataRequest(value,
				new OurTextHttpResponseHandler(handler, "tryPostWristHeartRateDataRequest", mContext), mContext);
	}

	/**
	 * 绑定手环
	 */
	public void bindSansuiID(String version, String sansuiID, ResponseHandler handler) {
		IHealthClient.tryBindSansuiID(version, sansuiID,
				new OurTextHttpResponseHandler(handler, "bindSansuiID", mContext), mContext);
	}

	/**
	 * 保存手机运动记录（按开始时间插入或更新）。步数由距离换算，每步 65 厘米，骑行没有步数
	 */
	public void updateMotionData(GPSTotal gpsTotal) {
		// Distance is treated as kilometres and converted to centimetres: 1.3 gives 1.3 * 1000 *
		// 100 / 65 = 2000 steps, and rides store 0.
		int step = gpsTotal.sportsType == SportsType.Ride.ordinal() ? 0
				: (int) Math.round(gpsTotal.TotalDistance * 1000 * 100 / 65);
		mGPSMainDAO.UpdatePhoneDB(step, gpsTotal);
	}

	/**
	 * 运动结束：上传手机未上传的运动数据，回复（成功或失败）到达后带着结果关闭运动界面
	 */
	public void DealStopSport() {
		List<Motion> motions = mGPSMainDAO.getPhoneSportsDataNotUpLoad();
		// With no pending rows or no network, no request is made and the screen closes at once;
		// those rows stay pending.
		if (motions != null && !motions.isEmpty() && NetworkUtils.isConnect(mContext)) {
			// 非手环数据一起上传
			tryPostMotionData(JSONArray.toJSONString(motions), SportsType.Walk, new ResponseHandler() {
				@Override
				public void onRequestSucceeded(Object data) {
					// Only a success marks phone rows as uploaded; on failure they stay at 0 for a
					// later attempt.
					mGPSMainDAO.UpdateIsUpLoad(1, SportsType.Walk);
					finishMotionActivity();
				}

				@Override
				public void onRequestFailed(Object data) {
					finishMotionActivity();
				}
			});
		} else {
			finishMotionActivity();
		}
	}

	private void finishMotionActivity() {
		// Needs an Activity context; with any other Context nothing finishes and no result is set.
		if (mContext instanceof Activity) {
			Activity activity = (Activity) mContext;
			activity.setResult(ActivityUtil.RESULT_NEW_MOTION, new Intent(activity, IHealthActivity.class));
			activity.finish();
		}
	}

	/**
	 * 删除某次运动记录
	 */
	public void deleteMotionByStartTime(long startTime) {
		mGPSMainDAO.deleteByStartTime(startTime);
	}

	/**
	 * 登录时保存服务器上的历史运动数据（已上传）。motionJson 为运动数组，sportsType 为名称或序号；null 或 "[]" 时不处理
	 */
	public void saveAllSportsData(String motionJson) {
		// "[]" passes this check, but it parses to an empty array and returns below.
		if (StringUtil.isEmpty(motionJson)) {
			return;
		}
		JSONArray motions = JSON.parseArray(motionJson);
		if (motions == null || motions.isEmpty()) {
			return;
		}
		// setTransactionSuccessful is reached only when every element parses; endTransaction and
		// close run either way.
		mGPSMainDAO.open();
		mGPSMainDAO.beginTransaction();
		try {
			for (int i = 0; i < motions.size(); i++) {
				JSONObject motion = motions.getJSONObject(i);
				Object type = motion.get("sportsType");
				GPSTotal gpsTotal = new GPSTotal();
				gpsTotal.userid = LOCAL_USER;
				// A numeric type is taken as an ordinal. Text must match a SportsType name
				// exactly, so a missing sportsType becomes "null", valueOf throws, and the whole
				// import stops.
				gpsTotal.sportsType = type instanceof Number ? ((Number) type).intValue()
						: SportsType.valueOf(String.valueOf(type)).ordinal();
				gpsTotal.TotalDistance = motion.getDoubleValue("distance");
				gpsTotal.TotalCostEnergy = motion.getFloatValue("calories");
				gpsTotal.StartDateTime = motion.getLongValue("startTime");
				gpsTotal.EndDateTime = motion.getLongValue("endTime");
				// fastjson's get*Value methods return 0 for missing keys, so absent fields are
				// stored as 0.
				gpsTotal.TotalTime = motion.getIntValue("totalTime");
				gpsTotal.IsUpload = 1;
				mGPSMainDAO.insertInTransaction(motion.getIntValue("step"), gpsTotal);
			}
			mGPSMainDAO.setTransactionSuccessful();
		} finally {
			mGPSMainDAO.endTransaction();
			mGPSMainDAO.close();
		}
	}
}
