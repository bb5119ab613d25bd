/*
 * Records one walk, run or ride on an AMap 2D map. GPS fixes arrive as broadcasts; each is checked
 * for plausibility, then drawn, measured and saved, while a one-second Timer counts elapsed time.
 * onCreate marks the session as started. Once the views are injected, init sets the sport from the
 * intent extra, registers the receiver and turns on map location, whose activate call starts
 * GpsLocationService. The receiver's first usable fix places the start marker and starts the
 * timer; later fixes go to myMotionDo, which updates countMotionsRange, calorie and the stored
 * GPSTotal row. The action sheet ends the session through saveMotion or deleteMotion, both of
 * which call closeMotion to stop the receiver, timer and service.
 */
package cn.syritra.controller;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.syritra.R;
import cn.syritra.gps.EnergyControler;
import cn.syritra.gps.GPSTotal;
import cn.syritra.gps.SportsType;
import cn.syritra.service.GpsLocationService;
import cn.syritra.service.MotionService;
import cn.syritra.util.ActivityUtil;
import cn.syritra.util.MotionUtil;
import cn.syritra.util.NetworkUtils;
import cn.syritra.util.PromptUtil;
import cn.syritra.view.ActionSheet;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.AMapUtils;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.LocationSource;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.MyLocationStyle;
import com.amap.api.maps2d.model.PolylineOptions;
import com.umeng.analytics.MobclickAgent;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.Timer;
import java.util.TimerTask;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.AnimationRes;

@EActivity(R.layout.activity_new_motion)
public class NewMotionActivityNew extends Activity implements LocationSource {

	@ViewById(R.id.new_motion_rl_start)
	protected RelativeLayout showMotionLayout;
	@ViewById(R.id.new_motion_title)
	protected TextView mTitleView;
	@ViewById(R.id.new_motion_rl_action)
	protected Button mStartMotion;
	@AnimationRes(R.anim.slide_in_from_bottom)
	protected Animation slideUpAnimation;
	@ViewById(R.id.new_motion_cost_time)
	protected TextView txtCostTime;
	@ViewById(R.id.new_motion_cla)
	protected TextView txtCalorie;
	@ViewById(R.id.new_motion_distance)
	protected TextView txtDistance;
	@ViewById(R.id.new_motion_pace)
	protected TextView txtPACE;
	@ViewById(R.id.new_sports_aMapView)
	public MapView mapView;
	
	

	/**
	 * Milliseconds between fixes for the chosen sport; myMotionDo adds it to the counted time when
	 * a valid fix restarts a stopped timer. Being static, the value set by setMotionType stays for
	 * later instances, and an unrecognised sport keeps whatever was last set.
	 */
	public static int mInterval = 2000; // 持续定位时间间隔

	/**
	 * True from onCreate until closeMotion; while true, fixes become track data, the back key is
	 * swallowed and the finish button opens the action sheet.
	 */
	private boolean isPressedStart = false;// 记录开始按钮是否被按下
	/**
	 * Set by onResume and cleared by onPause; updateDisplay writes the text views only while it is
	 * true, and onResume calls it to catch up.
	 */
	private boolean mIsScreenOn = true;// 获取屏幕状态
	private AMap aMap;// 定义一个地图地图管理对象
	private Dialog mDialog;// 操作结束弹出选择框
	private Marker marker1;// 有图标的标记
	/**
	 * True until the first usable fix has placed the start marker; myMotionDo draws nothing while
	 * it is still true.
	 */
	private Boolean addMarker = false;// 是否添加图标标记
	private MarkerOptions markerOption;

	private SportsType mMotionType;// 记录运动类型
	/**
	 * oldLocation and newLocation are the ends of the last drawn segment; both start as the first
	 * fix, so the first segment has zero length.
	 */
	private LatLng oldLocation = null;// 定义老的地址
	private LatLng newLocation = null;// 定义新的位置
	private PowerManager.WakeLock wakeLock = null; // 电池电源管理
	/**
	 * Set by the first startTimer call and never reset, so it remains the session start and is the
	 * value deleteMotionByStartTime receives.
	 */
	private long mStartTime = 0;// 运动开始系统时间
	private Float countMotionsRange = 0f;// 定义初始化里程
	private Float motionSpeed = 0f; // 定义运动速度
	private Float calorie = 0f;// 定义运动消耗的能量

	private MotionService mMotionService;// 数据库操作对象
	private GPSTotal mGPSTotal;// 数据库记录对象

	/**
	 * Kept because mapView.onCreate needs the saved state but is only called later, in init.
	 */
	private Bundle savedInstanceState_tmp;
	private LocationSource.OnLocationChangedListener mLocationSourceListener;

	private Timer timer = null;
	private TimerTask timerTask = null;
	/**
	 * Counted milliseconds: each timer tick adds timer_unit and a restart in myMotionDo adds
	 * mInterval; it becomes TotalTime and drives the time label, calories and pace.
	 */
	private long timer_couting = 0;
	private long timer_unit = 1000;
	/**
	 * 0 before the first start, 1 while running, 2 after stopTimer; a restart is only tried when
	 * timer is null and the status is 0 or 2.
	 */
	private int timerStatus = 0;
	/**
	 * Minutes’seconds” per kilometre, refreshed by speedCalculation.
	 */
	private String mPace = "0’0”";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must be requested before any content view is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		savedInstanceState_tmp = savedInstanceState;
		super.onCreate(savedInstanceState);
		mMotionService = new MotionService(this);
		mGPSTotal = new GPSTotal();
		setOnSheetClicked(getOnActionSheetClicked());
		// Marking the session started here makes the receiver treat fixes as track data and blocks
		// the back key from the start.
		isPressedStart = true;
		addMarker = true;
		setFinishMotionButton();
	}

	/**
	 * Schedules MyTimerTask to tick at once and then every timer_unit ms. Callers only call it
	 * while timer is null, because a TimerTask that is scheduled a second time throws
	 * IllegalStateException.
	 */
	private void startTimer() {
		timerStatus = 1;
		if (mStartTime == 0)
			mStartTime = System.currentTimeMillis();
		if (timer == null) {
			timer = new Timer();
		}
		if (timerTask == null) {
			timerTask = new MyTimerTask();
		}
		timer.scheduleAtFixedRate(timerTask, 0, timer_unit);
	}

	/**
	 * Cancels and drops both the Timer and its task, since a cancelled one cannot be scheduled
	 * again; timer_couting is kept, so a later start continues from it.
	 */
	private void stopTimer() {
		timerStatus = 2;
		if (null != timer) {
			timer.cancel();
			timer = null;
		}

		if (null != timerTask) {
			timerTask.cancel();
			timerTask = null;
		}
	}

	/**
	 * Runs on the Timer's background thread, so it only counts and passes the label update to
	 * mHandler.
	 */
	private class MyTimerTask extends TimerTask {

		@Override
		public void run() {
			timer_couting += timer_unit;
			mHandler.sendEmptyMessage(1);
		}
	}

	/**
	 * Created on the main thread with the activity, so message 1 updates txtCostTime on the thread
	 * where views may be touched.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case 1: {
				txtCostTime.setText(formateTimer(timer_couting));
			}
				break;
			default:
				break;
			}
		};
	};

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("开始运动"); // 统计页面
		MobclickAgent.onResume(this);
		mapView.onResume();
		mIsScreenOn = true;
		registerReceiver();
		// The wake lock is held only between onResume and onPause.
		acquireWakeLock();
		updateDisplay();
		
	}

	@Override
	public void onPause() {
		Log.d("DUG","new motion onpause");
		super.onPause();
		mIsScreenOn = false;
		MobclickAgent.onPageEnd("开始运动"); // 统计页面
		MobclickAgent.onPause(this);
		releaseWakeLock();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops ticks, the map, fix delivery and the location service whether or not closeMotion
		// already did; unRegisterReceiver tolerates a second unregister.
		stopTimer();
		this.mapView.onDestroy();
		unRegisterReceiver();
		 // 停止运动状态update
		stopService(new Intent(this, GpsLocationService.class));
	}

	private BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// 接收闹钟发送的信息
			if (intent != null && intent.getAction() != null
					&& intent.getAction().equals("cn.syritra.AlarmManager.ACTION_SEND")) {
				Log.e("AlarmManager", "AlarmManager send a message");
			}
			// 接收gps定位信息发送的信息
			if (intent != null && intent.getAction() != null
					&& intent.getAction()
							.equals("cn.syritra.gps.ON_GPS_SINGLE_CHANGE")) {
				// The broadcast carries no data; the fix is read from GpsLocationService.
				AMapLocation aLocation = GpsLocationService.getLocation();
				if (mLocationSourceListener != null && aLocation != null) {
					// 错误码
					if (aLocation != null && aLocation.getErrorCode() == 0) {
						if (aLocation.getLocationType() == 1
								|| aLocation.getLocationType() == 5) {// 获取Gps和网络两种定位方式的结果
							// Only on the first accepted fix: centre at zoom 17, place the start
							// marker and start the clock.
							if (addMarker) {
								String str = MotionUtil
										.getLocationStr(aLocation);
								LatLng loc = getLocationStr(str);
								aMap.moveCamera(CameraUpdateFactory
										.newLatLngZoom(loc, 17));
								addMarkersToMap(loc);
								// Both ends are set to the start point, so the next distance check
								// in myMotionDo is measured from here.
								oldLocation = newLocation = loc;
								addMarker = false;
								if (timer == null
										&& (timerStatus == 0 || timerStatus == 2)) {
									startTimer();
								}
							}
						}
						// This also runs for the first fix, so a moving first fix goes straight
						// into myMotionDo as a zero-length segment.
						if (isPressedStart) {
							if (aLocation.getLocationType() == 1
									|| aLocation.getLocationType() == 5){
								// At or below 0.05 speed, or with another fix type, the clock
								// stops so that standing still is not counted.
								if(aLocation.getSpeed() > 0.05){
									myMotionDo(aLocation); // 绑定运动数据
								}else{//速度接近于0
									stopTimer();
								}
									
							}else{
								stopTimer();
							}		
						}
					} else {
						// 定位失败后计时取消
						stopTimer();
					}
				}else{
					// 定位失败后计时取消
					stopTimer();
				}
			}
		}
	};

	@AfterViews
	protected void init() {
		mapView.onCreate(savedInstanceState_tmp);
		// 开始运动设置
		setMotionType(getIntent().getExtras().getString("motionType"));
		// setMotionType above must run first: the title, both button methods and the thresholds in
		// myMotionDo read mMotionType.
		mTitleView.setText(SportsType.getStringValue(mMotionType));
		showMotionLayout.startAnimation(slideUpAnimation);

		// 网络判断
		if (!NetworkUtils.isConnect(this)) {
			PromptUtil.show(this, "您未接入网络，地图数据无法加载");
		}
		// 按钮UI显示
		setStartMotionButton();
		// 注册广播
		registerReceiver();
		txtCostTime.setText("00:00:00");
		// init之前判断地图是否为空
		if (aMap == null) {
			aMap = mapView.getMap();
		}

		// The own-location dot uses the start icon with a fully transparent accuracy circle and
		// border.
		MyLocationStyle myLocationStyle = new MyLocationStyle();
		myLocationStyle.myLocationIcon(BitmapDescriptorFactory
				.fromResource(R.drawable.icon_start_point));

		myLocationStyle.strokeColor(Color.argb(00, 0, 0, 0));
		myLocationStyle.radiusFillColor(Color.argb(0, 0, 0, 0));
		aMap.setMyLocationStyle(myLocationStyle);
		// Makes this activity the map's location source; enabling my-location below makes the map
		// call activate, which starts GpsLocationService.
		aMap.setLocationSource(this);
		aMap.getUiSettings().setMyLocationButtonEnabled(true);
		aMap.setMyLocationEnabled(true);
		// The countdown screen opens over this one; onActivityResult does not act on its result.
		Intent intent = new Intent(this, SportsTheCountdownActivity_.class);
		startActivityForResult(intent, 1);
		this.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	@Click(R.id.new_motion_rl_action)
	public void onStartMotion() {
		// Only while a session is running; the dialog is kept so that the sheet listener can
		// dismiss it.
		if (this.isPressedStart) {
			mDialog = ActionSheet.showSheet(this,
					R.layout.actionsheet_finish_motion,
					this.getOnActionSheetClicked(), null);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (resultCode) {
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 设备“返回”键被点击,开始运动状态不允许返回到上一页
		if (keyCode == KeyEvent.KEYCODE_BACK && this.isPressedStart) {
			// Consumes the key so the activity is not closed mid-session; after closeMotion the
			// key behaves normally.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Save and delete both end the session; any button, including one matched by neither case,
	 * dismisses mDialog afterwards.
	 */
	private ActionSheet.OnActionSheetSelected getOnActionSheetClicked() {
		return new ActionSheet.OnActionSheetSelected() {

			@Override
			public void onClick(int whichButton) {
				switch (whichButton) {
				case R.id.action_sheet_save:
					saveMotion();
					break;
				case R.id.action_sheet_delete:
					deleteMotion();
					break;
				}
				mDialog.dismiss();
			}
		};
	}

	/**
	 * Distance becomes km rounded half up to two places (1234.5 m gives 1.23) and energy is
	 * rounded to the nearest whole (12.6 gives 13). End time is start plus counted time rather
	 * than wall-clock time, so pauses are left out.
	 */
	private void initGpsTotal() {
		mGPSTotal.userid = "1";
		mGPSTotal.sportsType = this.getMotionType().ordinal();
		BigDecimal bd = new BigDecimal(countMotionsRange / 1000);
		mGPSTotal.TotalDistance = Double.parseDouble(String.valueOf(bd
				.setScale(2, BigDecimal.ROUND_HALF_UP).floatValue()));
		mGPSTotal.TotalCostEnergy = (int) (this.calorie + 0.5);
		mGPSTotal.StartDateTime = mStartTime;
		mGPSTotal.EndDateTime = mStartTime + timer_couting;
		mGPSTotal.TotalTime = (int) timer_couting;
		mGPSTotal.IsUpload = 0;
		mGPSTotal.isAutoSave = 0;
		mGPSTotal.disLocation = "0,0"; // 起点
	}

	/***
	 * 保存运动记录
	 */
	private void saveMotion() {

		initGpsTotal();
		// A run that rounds to 0.00 km is not kept: the row its first fix wrote is deleted, and
		// the activity stops tracking and returns result 2017.
		if (mGPSTotal.TotalDistance == 0) {
			mMotionService.deleteMotionByStartTime(mGPSTotal.StartDateTime);
			this.closeMotion();
			Intent intent = new Intent(this, IHealthActivity.class);
			setResult(ActivityUtil.RESULT_NEW_MOTION, intent);
			finish();
		} else {
			// Writes the final totals before closeMotion stops fixes; unlike the zero-distance
			// branch, this one sets no result and does not call finish.
			mMotionService.updateMotionData(mGPSTotal);
			this.closeMotion();
			mMotionService.DealStopSport();
		}
	}

	/***
	 * 删除运动记录
	 */
	private void deleteMotion() {
		// closeMotion runs first, so the timer and fixes stop before the totals are read; their
		// start time selects the row to delete.
		this.closeMotion();
		initGpsTotal();
		mMotionService.deleteMotionByStartTime(mGPSTotal.StartDateTime);
		Intent intent = new Intent(this, IHealthActivity.class);
		setResult(ActivityUtil.RESULT_NEW_MOTION, intent);
		finish();
	}

	/***
	 * 停止运动
	 * 
	 */
	private void closeMotion() {
		// Clearing this re-enables the back key, stops the finish button from opening the sheet,
		// and makes any late broadcast skip track work.
		isPressedStart = false;
		unRegisterReceiver();
		stopTimer();
		stopService(new Intent(this, GpsLocationService.class));// 停止运动状态update
	}

	/***
	 * 设置开始运动按钮状态
	 */
	public void setStartMotionButton() {
		// Picks the start drawable by mMotionType's ordinal; an ordinal other than 0, 1 or 2
		// leaves the background unchanged.
		switch (this.getMotionType().ordinal()) {
		case 0:
			mStartMotion.setBackgroundResource(R.drawable.new_motion_action_walk_normal);
			break;
		case 1:
			mStartMotion.setBackgroundResource(R.drawable.new_motion_action_run_normal);
			break;
		case 2:
			mStartMotion.setBackgroundResource(R.drawable.new_motion_action_riding_normal);
			break;
		}
	}

	/***
	 * 除功一个按钮监听的触发
	 * 
	 * @param v
	 */
	public void onActionSheetClicked(View v) {
		// Forwards the clicked view's id to the listener set in onCreate, the same one the sheet
		// uses.
		mOnActionSheetSelected.onClick(v.getId());
	}

	private ActionSheet.OnActionSheetSelected mOnActionSheetSelected;

	/***
	 * 为自己的方法添加一个监听
	 * 
	 * @param listener
	 *            回调监听接口，该接口暴露给外部调用
	 */
	public void setOnSheetClicked(ActionSheet.OnActionSheetSelected listener) {
		mOnActionSheetSelected = listener;
	}

	public void setFinishMotionButton() {
		// mMotionType is only set in init, so the 50 ms post lets this run afterwards and replace
		// the background that setStartMotionButton chose.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				switch (getMotionType().ordinal()) {
				case 0:
					mStartMotion.setBackgroundResource(R.drawable.new_motion_finish_walk);
					break;
				case 1:
					mStartMotion.setBackgroundResource(R.drawable.new_motion_finish_run);
					break;
				case 2:
					mStartMotion.setBackgroundResource(R.drawable.new_motion_finish_ride);
					break;
				}
			}
		}, 50);

	}

	/****
	 * 设置记录的运动类型
	 * 
	 * @param motionType
	 *            设置对应每种运动的不同的间隔GPS记录的时间
	 */
	public void setMotionType(String motionType) {
		// Sets the sport and its fix interval in ms (walk 5000, run 3000, ride 2000); any other
		// string becomes Walk and leaves mInterval unchanged.
		if (motionType.equals("走路")) {
			mMotionType = SportsType.Walk;
			mInterval = 5000;
		} else if (motionType.equals("跑步")) {
			mMotionType = SportsType.Run;
			mInterval = 3000;
		} else if (motionType.equals("骑行")) {
			mMotionType = SportsType.Ride;
			mInterval = 2000;
		} else {
			mMotionType = SportsType.Walk;
		}
	}

	/***
	 * 获取记录的运动类型
	 * 
	 * @return 运动类型
	 */
	public SportsType getMotionType() {
		return mMotionType;
	}

	@Override
	public void activate(OnLocationChangedListener listener) {
		// The listener is stored before the service starts, so the receiver can forward fixes as
		// soon as they arrive.
		mLocationSourceListener = listener;
		startService(new Intent(this, GpsLocationService.class));
	}

	@Override
	public void deactivate() {
	}

	/***
	 * 注册广播接收器
	 */
	public void registerReceiver() {
		// Called from both init and onResume with the same receiver and filter.
		IntentFilter receiverFilter = new IntentFilter();
		receiverFilter.addAction("cn.syritra.AlarmManager.ACTION_SEND");
		receiverFilter.addAction("cn.syritra.gps.ON_GPS_SINGLE_CHANGE");
		registerReceiver(mReceiver, receiverFilter);
	}

	/***
	 * 解除广播接收器
	 */
	public void unRegisterReceiver() {
		// Swallows the exception unregisterReceiver throws when the receiver is not registered, so
		// closeMotion and onDestroy can both call it.
		try {
			unregisterReceiver(mReceiver);
		} catch (Exception e) {
		}
	}

	/**
	 * Expects MotionUtil's text to hold status, latitude and longitude on separate lines; returns
	 * a LatLng only when the first line equals the positioning_success string, otherwise null.
	 */
	private LatLng getLocationStr(String location) {
		String[] list = location.split("\n");
		if (list[0].equals(this.getResources().getString(R.string.positioning_success)))// 获取部分Gps组装sdk初始名称
			return new LatLng(Double.parseDouble(list[1]),
					Double.parseDouble(list[2]));
		else {
			return null;
		}
	}

	/***
	 * 添加闪变点
	 * 
	 * @param loc
	 */
	private void addMarkersToMap(LatLng loc) {
		// Places a draggable marker centred on loc and recentres the camera at zoom 17.
		markerOption = new MarkerOptions();
		markerOption.anchor(0.5f, 0.5f);
		markerOption.icon(BitmapDescriptorFactory
				.fromResource(R.drawable.icon_location)); // 设置Marker图标
		markerOption.position(loc);
		markerOption.draggable(true);// 设置Marker可拖动
		marker1 = aMap.addMarker(markerOption);
		marker1.showInfoWindow();
		aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(loc, 17));
	}

	/***
	 * 定义运动的核心函数：1、获取实时运动数据；2、进行定位数据会走矫正
	 * 
	 */
	public void myMotionDo(AMapLocation aLocation) {
		// Follows the fix on the map and passes it to the map's location listener, which moves the
		// own-location dot.
		String str = MotionUtil.getLocationStr(aLocation);
		LatLng loc = getLocationStr(str);
		aMap.moveCamera(CameraUpdateFactory.changeLatLng(loc));
		mLocationSourceListener.onLocationChanged(aLocation);

		// 绘制运动轨迹
		if (!addMarker && isPressedStart) {
			// A fix is invalid when it is both too fast and too far from oldLocation for the
			// sport, or more than 300 m away for any sport. Example: walking at 3.0 m/s and 45 m
			// away is invalid, while at 2.0 m/s it is valid; a run fix 320 m away is invalid at
			// any speed.
			if ((mMotionType == SportsType.Walk && aLocation.getSpeed() > 2.5f && AMapUtils
					.calculateLineDistance(this.oldLocation, loc) > 40)
					|| (mMotionType == SportsType.Run
							&& aLocation.getSpeed() > 4.2f && AMapUtils
								.calculateLineDistance(this.oldLocation, loc) > 50)
					|| (mMotionType == SportsType.Ride
							&& aLocation.getSpeed() > 8.5f && AMapUtils
								.calculateLineDistance(this.oldLocation, loc) > 60)
					|| AMapUtils
							.calculateLineDistance(this.oldLocation, loc) > 300) {
				// An invalid point pauses counting; its red segment shows on the track but adds no
				// distance and triggers no save.
				if (timer != null){ // 定位非法点，强制停止计时
					stopTimer();
				}
				// The invalid point still becomes newLocation, so the next valid segment is
				// measured from it and the jump itself is never counted.
				this.oldLocation = this.newLocation;
				this.newLocation = loc;
				aMap.addPolyline((new PolylineOptions())
						.add(oldLocation, newLocation)
						.color(Color.RED)// 非法绘制颜色
						.width(16));
			} else {
				// 计时
				if (timer == null
						&& (timerStatus == 0 || timerStatus == 2)) {
					// Restarting a stopped clock first credits one fix interval, e.g. 3000 ms for
					// a run, to the counted time.
					timer_couting += mInterval;
					startTimer();
				}
				this.oldLocation = this.newLocation;
				this.newLocation = loc;
				aMap.addPolyline((new PolylineOptions())
						.add(oldLocation, newLocation).color(Color.GREEN)
						.width(16));
				
				// calculateLineDistance returns metres, so countMotionsRange is in metres; a 50 m
				// segment added to 1000 m gives 1050, shown as 1.05 km.
				countMotionsRange += AMapUtils.calculateLineDistance(oldLocation,
						newLocation);
				calorie = calorieCalculation(timer_couting);
				
				// The row is rewritten after every valid fix, so an interrupted session keeps its
				// data up to the last one.
				this.initGpsTotal();
				mMotionService.updateMotionData(mGPSTotal);
				//均速计算
				if(countMotionsRange > 1){
					// Pace is only computed after more than 1 m, which keeps the division in
					// speedCalculation away from zero distance.
					mPace = speedCalculation();
				}
				// 更新界面
				updateDisplay();
			}
		}
	}

	private void updateDisplay() {
		if(mIsScreenOn){
			// Distance is shown in km and calories with two decimals each.
			txtDistance.setText(new DecimalFormat("0.00")
			.format(countMotionsRange / 1000f) + "公里");
			txtCalorie.setText(new DecimalFormat("0.00").format(calorie)+"kCla");
			txtPACE.setText(String.valueOf(mPace));
		}
	}

	private String formateTimer(long ms) {
		int timer_hour = 0;
		// Example: 3 723 000 ms gives 1 h with 123 000 left, then 2 min with 3 000 left, then 3 s,
		// formatted 01:02:03; hours above 99 simply widen the field.
		if (ms >= 3600000) {
			timer_hour = (int) (ms / (1000 * 3600));
			ms = ms - timer_hour * 1000 * 3600;
		}

		int timer_minute = 0;
		if (ms >= 60000) {
			timer_minute = (int) (ms / (1000 * 60));
			ms = ms - timer_minute * 1000 * 60;
		}
		int timer_second = (int) (ms / 1000);
		return this.formateNumber(timer_hour) + ":"
				+ this.formateNumber(timer_minute) + ":"
				+ this.formateNumber(timer_second);
	}

	private String formateNumber(int time) {
		return String.format("%02d", time);
	}

	/**
	 * 按运动时长（毫秒）计算消耗的卡路里
	 * **/
	public float calorieCalculation(float time) {
		// time is milliseconds and mHours the same span in hours (e.g. 1 800 000 ms gives 0.5), and
		// mSpeed is km per hour.
		float mHours = time / (float) (60 * 60 * 1000);
		BigDecimal range = new BigDecimal(countMotionsRange / 1000);
		// Distance in km is rounded to two places before the speed is derived; e.g. 3 km over 0.5
		// h gives 6 km/h. A negative result from Compute is clamped to zero.
		float mRange = range.setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
		float mSpeed = mRange / mHours;
		Float motioncalorie = EnergyControler.Compute(mMotionType, 65, mHours,
				mSpeed);
		if (motioncalorie < 0) {
			motioncalorie = 0f;
		}
		return motioncalorie;
	}

	private void acquireWakeLock() {
		// The null check stops repeated onResume calls from taking a second lock; releaseWakeLock
		// nulls the field so the next resume takes a new one.
		if (wakeLock == null) {
			PowerManager pm = (PowerManager) this
					.getSystemService(Context.POWER_SERVICE);
			wakeLock = pm.newWakeLock(
					PowerManager.PARTIAL_WAKE_LOCK
							| PowerManager.ON_AFTER_RELEASE,
					"PostLocationService");
			if (wakeLock != null)
				wakeLock.acquire();
		}
	}

	private void releaseWakeLock() {
		if (wakeLock != null) {
			wakeLock.release();
			wakeLock = null;
		}
	}
	
	private String speedCalculation(){
		// Pace in seconds per km: 600 s over 2000 m gives 300, shown as 5’0”; seconds are not
		// zero-padded.
		long averageSpeedTime = timer_couting/1000; //单位秒
		String PACE = "";
		long minPACE = 0;
		long secPACE = 0;
		float PACEsec = averageSpeedTime/(countMotionsRange/1000);
		minPACE = (int)PACEsec/60;
		secPACE = (int)PACEsec%60;
		PACE = minPACE +"’"+secPACE+"”";
		return PACE;
	}

}
