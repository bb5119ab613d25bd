/*
 * Syncs a BLE wristband and a Bluetooth weight scale, building on the adapter, service, flags and
 * device callbacks of BleParentActivity. For the band, onSyncClicked or syncOnBackGround either
 * syncs at once when the service is connected, or runs a 5 s LE scan that connects to the address
 * saved under "sansui_id". Once connected, syncWristData sends the version-specific commands. The
 * day-data callbacks store records while mIsCanSaveData is set, and OnSportsDataFinish or a 10 s
 * timer then hands off to onUpLoadClicked. For the scale, classic discovery looks for the address
 * saved under "weight_id", and OnWeightData turns the dial pointer before uploading the weight.
 */
package cn.syritra.controller;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.syritra.R;
import cn.syritra.dao.ResponseHandler;
import cn.syritra.gps.SportsType;
import cn.syritra.log.Logger;
import cn.syritra.service.MotionService;
import cn.syritra.service.PersonService;
import cn.syritra.util.ActivityUtil;
import cn.syritra.util.DateUtils;
import cn.syritra.util.DensityUtil;
import cn.syritra.util.NetworkUtils;
import cn.syritra.util.PreferenceUtils;
import cn.syritra.util.PromptUtil;
import cn.syritra.util.ResourceUtil;
import cn.syritra.util.StringUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tallera.isportslibs.BleParentActivity;
import com.tallera.isportslibs.SampleGattAttributes;

import java.util.Date;

@SuppressLint("NewApi")
public abstract class SansuiActivity extends BleParentActivity {

	private static final Logger LOGGER = Logger.getLogger(SansuiActivity.class);
	private ImageView mPointerView;// 转盘上的指针
	/**
	 * Built once by CreateDialog during onCreate. Shown when scale discovery starts, and dismissed
	 * when the scale is not found or when the weight upload ends either way.
	 */
	private Dialog mWeightDialog;
	private PersonService mPersonService;
	private Handler mHandler;
	/**
	 * Overwritten with the address of every device the LE scan reports, whether or not it matches,
	 * so after a scan it holds the last address seen.
	 */
	private String mDeviceAddress;
	/**
	 * One request code is shared by connectDevice and connectBluetooth; onActivityResult uses
	 * mDeViceIsWeight to tell whether the scale also asked for Bluetooth.
	 */
	private static final int REQUEST_ENABLE_BT = 1009;
	private boolean mScanning;// 是否处于搜索状态中
	private static final long SCAN_PERIOD = 5000;// 搜索时间
	private MotionService mMotionService;
	private ProgressDialog mDialog;
	/**
	 * True by default and after syncOnBackGround, false after onSyncClicked. While true,
	 * showSyncState, hideSyncState and the scan timer leave the progress dialog and the prompts
	 * alone.
	 */
	private boolean mOnBackground = true;
	// 设置在Activity中是否可以保存数据库
	private boolean mIsCanSaveData = false;
	/**
	 * Set once OnSportsDataFinish has started the upload, so the 10 s timer in syncWristData
	 * neither uploads again nor reports a failure.
	 */
	private boolean isUploadedDatas = false;
	private boolean mIsFindWeightDevice = false;
	/**
	 * Marks that the Bluetooth enable request came from connectBluetooth, so the result handler
	 * restarts scale discovery as well as the band scan.
	 */
	private boolean mDeViceIsWeight = false;
	/**
	 * Set by any saved non-zero day data and by any heart-rate reading. The upload at finish or on
	 * timeout only runs while this is true.
	 */
	private boolean mCanUpload;
	/**
	 * Only created when isSupportBle holds; the scan methods are only reached behind that check.
	 */
	private BluetoothAdapter.LeScanCallback mLeScanCallback;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mHandler = new Handler();
		mMotionService = ActivityUtil.getApplication(this).getMotionService();
		mPersonService = ActivityUtil.getApplication(this).getPersonService(this);
		// The one progress dialog used by every band sync and upload step. It is not cancelable,
		// so only hideSyncState and the delayed dismiss runnables close it.
		mDialog = new ProgressDialog(this);
		mDialog.setIndeterminate(false);
		mDialog.setCancelable(false);
		if (isSupportBle) {
			initLeScanCallback();
		}
		// Runs even without BLE support, because the scale uses classic discovery. The receiver it
		// registers is unregistered in onDestroy.
		initWeightDevice();
	}

	/**
	 * 体重秤相关初始化
	 */
	private void initWeightDevice(){
		IntentFilter filter = new IntentFilter();
		// 搜索发现
		filter.addAction(BluetoothDevice.ACTION_FOUND);
		// 搜索结束
		filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
		// 注册方法接受上面两个广播
		registerReceiver(mReceiver, filter);
		CreateDialog();
	}

	/**
	 * 扫描蓝牙设备回调函数初始化
	 */
	private void initLeScanCallback() {
		mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
			@Override
			public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {

				Runnable runnable = new Runnable() {
					@Override
					public void run() {
						if (device != null) {
							mDeviceAddress = device.getAddress();

							// Only the bound band is accepted, compared without case. The
							// mScanning check drops results that arrive after the scan was
							// stopped, and stopping before connect keeps a later result from
							// connecting a second time.
							if (mScanning && mDeviceAddress.equalsIgnoreCase(PreferenceUtils.getDeviceID(SansuiActivity.this, "sansui_id"))) {
								mBluetoothAdapter.stopLeScan(mLeScanCallback);
								mScanning = false;
								try {
									mBluetoothLeService.connect(mDeviceAddress);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}
					}
				};
				// Moves the match onto the main thread, where the scan timer also runs, so
				// mScanning and mDeviceAddress are only touched from one thread.
				runOnUiThread(runnable);

			}
		};
	}

	@Override
	public void syncOnBackGround() {
		mOnBackground = true;
		// With no BLE or no bound band it returns quietly. A disabled adapter also ends here with
		// no enable request, since this path shows nothing.
		if (!isSupportBle || PreferenceUtils.getDeviceID(this, "sansui_id").equals("")) {
			return;
		}
		if (mBluetoothAdapter.isEnabled()) {
			LOGGER.method("syncOnBackground").debug("mBluetoothLeService.isConnected() = " + mBluetoothLeService.isConnected());
			if (mBluetoothLeService.isConnected()) {
				syncWristData();
			} else {
				scanLeDevice(true);
			}
		}

	}

	public void onSyncClicked() {
		mOnBackground = false;

		// The checks run in order: system support, then binding, then the live connection; only
		// the last branch opens a scan.
		if (!isSupportBle) {
			PromptUtil.show(this, "抱歉，您的系统版本暂不支持此功能！");
		}else if (PreferenceUtils.getDeviceID(this, "sansui_id").equals("")) {
			PromptUtil.show(this, "抱歉，您还没有绑定运动手环！");

		} else if (mBluetoothLeService.isConnected()) {
			// Shown here because showSyncState with a non-empty text only changes the message and
			// never shows the dialog.
			mDialog.show();
			syncWristData();
		} else {
			connectDevice();
		}
	}

	/**
	 * 链接设备
	 */
	private void connectDevice() {
		if (!mBluetoothAdapter.isEnabled()) {// 如果蓝牙处于关闭状态
			final Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
			startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
		} else {
			// An empty state shows the dialog first, so the scan message set next has a visible
			// dialog to appear in.
			showSyncState("");
			scanLeDevice(true);
		}
	}

	/**
	 * 显示同步过程中的状态
	 */
	private void showSyncState(String state) {
		// An empty string shows the dialog, while any other text only replaces the message.
		// Callers therefore need the dialog already open for their text to be seen.
		if (!mOnBackground) {
			if (StringUtil.isEmpty(state)) {
				mDialog.show();
			} else {
				mDialog.setMessage(state);
			}
		}
	}

	/**
	 * 显示链接结果相关
	 * 
	 * @param state
	 *            错误提示
	 */
	private void hideSyncState(String state) {
		if (!mOnBackground) {
			// In the foreground an empty state closes the dialog without a toast, and any other
			// text is toasted before closing.
			if (!StringUtil.isEmpty(state)) {
				PromptUtil.show(this, state);
			}
			mDialog.dismiss();
		}
	}

	/**
	 * 搜索蓝牙设备
	 * 
	 * @param enable
	 *            true 开始搜索 false 停止搜索
	 */
	private void scanLeDevice(final boolean enable) {
		if (enable) {
			showSyncState(ResourceUtil.getResourcesString(this, R.string.connect_wrist));
			// The timer is posted before the scan starts and always stops the scan after 5 s. If
			// no connection was made during a foreground sync, it also closes the dialog and tears
			// the connection down.
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (mBluetoothLeService != null) {
						if (!mBluetoothLeService.isConnected() && !mOnBackground) {// 5s之后扫描自然结束，如果没有链接上设备
							mDialog.dismiss();
							interruptBleConnect();
							if(isDeviceSupport) {
								PromptUtil.show(SansuiActivity.this, "未找到您的手环，请检查手环序列号及版本号，稍后再试");
							}
						}else if(!mBluetoothLeService.isConnected()){
						}
						mScanning = false;
						mBluetoothAdapter.stopLeScan(mLeScanCallback);
					}
				}
			}, SCAN_PERIOD);

			mScanning = true;
			mBluetoothAdapter.startLeScan(mLeScanCallback);
		} else {
			mScanning = false;
			mBluetoothAdapter.stopLeScan(mLeScanCallback);
		}
	}

	@Override
	public void syncWristData() {
		LOGGER.method("syncWristData").debug("runned");
		if (mBluetoothLeService != null) {
			// "W2" gives the 2.0 label and anything else the 1.0 label; the label is only used in
			// the unsupported-device message.
			String version = PreferenceUtils.getPreferWristVersion(this).equals("W2")?"2.0版本":"1.0版本";
			if (!mBluetoothLeService.isConnected()) {
				hideSyncState(isDeviceSupport?"手环连接失败，请稍后再试":"您的手环不支持" + version+",请到设置检查手环版本");
				interruptBleConnect();
			} else {
				// Resetting these opens a new sync window, so this round's callbacks may save
				// records and turn on the upload.
				isUploadedDatas = false;
				mIsCanSaveData = true;
				mCanUpload = false;
				showSyncState(ResourceUtil.getResourcesString(this, R.string.sync_data));
				if (SampleGattAttributes.isWristV2(this)) {
					syncSansuiDataV2(); // 同步数据
				}else{
					syncSansuiDatas(); // 同步数据
				}
				// 如果10s以后还没有同步完成
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						if (!isUploadedDatas && mBluetoothLeService != null) {
							mIsCanSaveData = false;
							if (mBluetoothLeService.isConnected() && mCanUpload) {
								onUpLoadClicked();
							} else {
								hideSyncState("数据同步失败，请稍后再试");
							}
						}
					}
				}, 10000);
			}
		}
	}

	/**
	 * V1 order: date, time, fixed weight 65, height 175 and display time 20, then the sports data
	 * request. The values are constants here, not read from the user profile.
	 */
	private void syncSansuiDatas() {
		sync_Date();// 同步日期
		sync_Time();// 同步时间
		setWeight((byte) 65);// 设置体重
		setHeight((byte) 175);// 设置身高
		setDisplayTime((byte) 20);// 设置显示时间

		getSportsData();
	}

	/**
	 * V2 asks for sports data before sending weight and height, unlike the V1 order.
	 */
	private void syncSansuiDataV2() {
		setDisplayTime_V2((byte) 30);// 同步显示时间
		getSportsData_V2();// 同步运动数据
		setWeight_V2(65.2);// 同步体重
		setHeight_V2((byte) 178);// 同步身高
	}

	public void interruptBleConnect() {
		if (mBluetoothLeService != null) {
			// close follows disconnect 300 ms later on the handler, and any exception from close
			// is only printed.
			mBluetoothLeService.disconnect();

			mHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					try {
						mBluetoothLeService.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}, 300);
		}

	}

	public void onUpLoadClicked() {
		// When offline, hideSyncState with an empty text closes the foreground dialog without
		// adding a prompt.
		if (!NetworkUtils.isConnectWithTip(this, "您未联网，数据无法上传")) {
			hideSyncState("");
		} else {
			showSyncState("正在上传数据...");
			// isNeedUpload closes the dialog itself when nothing is pending, so no request is sent
			// then.
			if (isNeedUpload()) { // 判断是否需要上传数据
				// Every wrist record not yet uploaded is serialized into one JSON array and posted
				// as SportsType.Wrist.
				mMotionService
						.tryPostMotionData(JSONArray.toJSONString(mMotionService.getWristSportsDataNotUpLoad()),
								SportsType.Wrist, new ResponseHandler() {

									@Override
									public void onRequestSucceeded(Object resultObject) {
										LOGGER.method("onUploadClicked").debug(resultObject);
										// The delay is 2000 ms if the dialog is showing and 0
										// otherwise. The success message is set just after, so it
										// stays visible for those 2 s.
										mHandler.postDelayed(new Runnable() {
											@Override
											public void run() {
												if (mDialog.isShowing()) {
													mDialog.dismiss();
												}
											}
										}, mDialog.isShowing() ? 2000 : 0);// 数据上传完成提示语句存在2s后取消

										if (!mOnBackground) {// 只有在不是后台同步的时候提示我们上传数据成功
											mDialog.setMessage("上传数据成功");// 上传数据成功提示语句
										}
										// 告诉数据库已经上传数据
										mMotionService.updateSansuiSportsIsUpLoad(1);
										JSONObject jsonObject = JSON.parseObject(resultObject.toString());
										String	planJson =jsonObject.getString("planJson");
										if (!planJson.equals("[]")) {
										}

									}

									@Override
									public void onRequestFailed(Object error) {
										LOGGER.method("onUpLoadClicked").debug("onRequstFailed", error);
										if (!mOnBackground) {// 只有不是在后台同步时弹出数据上传失败提示
											mDialog.setMessage("数据上传失败，已存至本地");// 设置当前提示语句为数据上传失败提示
											mHandler.postDelayed(new Runnable() {
												@Override
												public void run() {
													mDialog.dismiss();
												}
											}, 2000);// 2S 后将其隐藏
											try {
												// 错误码交给登录错误处理
												if ((Integer) error > -1) {
													super.onLoginError(SansuiActivity.this, error);
												}
											} catch (Exception e) {
												// 返回的不是错误码时直接提示
												PromptUtil.show(SansuiActivity.this, error.toString());
											}
										}
									}
								});
			}
		}
	}

	/**
	 * 判断是否有数据需要上传
	 * 
	 * @return true 需要上传数据 false 不需要上传数据
	 */
	private boolean isNeedUpload() {
		boolean isNeedUpLoad;
		// An empty pending list serializes to "[]"; in that case the sync is reported as
		// successful and the dialog is closed after 2 s, or at once if hidden.
		if (JSONArray.toJSONString(mMotionService.getWristSportsDataNotUpLoad()).equals("[]")) {
			if (!mOnBackground) {
				mDialog.setMessage("同步数据成功");
			}
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (mDialog.isShowing()) {
						mDialog.dismiss();
					}
				}
			}, mDialog.isShowing() ? 2000 : 0);// 如果有提示语句那么隐藏这条提示语句，否则直接弹出下一条语句

			isNeedUpLoad = false;
		} else {
			isNeedUpLoad = true;
		}
		return isNeedUpLoad;
	}

	@Override
	public void OnTodayData(int step, float dist, int cal, int at) {
		
		Log.i("MainActivity", "today data:step=" + step + ",dist=" + dist + ",cal=" + cal + ",at=" + at);
		LOGGER.method("OnTodayData").debug("mIsCanSave", mIsCanSaveData);
		// Zero distance is ignored, as is anything arriving outside the sync window. The current
		// time is formatted and parsed back with yyyy-MM-dd to build the date stored for today's
		// record.
		if (dist != 0 && mIsCanSaveData) {
			mCanUpload = true;
			String today = DateUtils.formatDate(new Date(System.currentTimeMillis())); // 获取当前时间
			Date mToday = DateUtils.ConvertStringToDate("yyyy-MM-dd", today);

			mMotionService.updateSansuiSports(step, dist, cal, 0, mToday, at);
		}
	}

	@Override
	public void OnDayData(Date d, int step, float dist, int cal, int at) {
		
		Log.i("OnDayData", "day data:" + d.toString() + ",step=" + step + ",distance=" + dist + ",calroies=" + cal
				+ "," + at);
		// Records dated after the current time are skipped.
		if (d.getTime() > System.currentTimeMillis()) {
			return;
		}
		if (dist != 0 && mIsCanSaveData) {
			mCanUpload = true;
			mMotionService.updateSansuiSports(step, dist, cal, 0, d, at);
		}
	}

	@Override
	public void OnHeartRateData(final int rate) {
		// Unlike day data, heart rate is posted at once, even outside the sync window; only
		// failures are shown.
		mCanUpload = true;
		mMotionService.tryPostWristHeartRateDataRequest(rate, new ResponseHandler() {

			@Override
			public void onRequestSucceeded(Object resultObject) {
			}

			@Override
			public void onRequestFailed(Object error) {
				PromptUtil.show(SansuiActivity.this, error.toString());
			}
		});
	}

	@Override
	public void OnVersion(int Major, int Minor) {
		
		Log.i("MainActivity", "device version:" + Major + "." + Minor);
	}

	@Override
	public void OnSleepData(Date t, int drop_time, int deep_time, int light_time, int awake_time, int awake_count,
			Date total_time, Date start_time) {

	}

	@Override
	public void OnWeightData(final double weight) {
		
		// The dial maps weight + 10 onto a 300-unit circle, so 65 kg gives 75 / 300 × 360 = 90
		// degrees.
		float degrees = (float) ((weight + 10) / 300 * 360); // 设置完角度
		animPlay(degrees);
		// Waits 2 s plus the animation length before uploading, so the pointer has stopped first;
		// 90 degrees gives 2000 + 250 = 2250 ms.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				uploadWeightData(weight);
			}
		}, (long) (2000 + degrees / 360 * 1000));

	}

	@Override
	public void stopSyncData() {
		mCanUpload = false;
	}

	@Override
	public void OnSportsDataFinish() {
		// Closes the sync window. The upload only runs if still connected and some data arrived,
		// and isUploadedDatas then keeps the 10 s timer from acting.
		mIsCanSaveData = false;
		if (mBluetoothLeService != null) {
			if (mBluetoothLeService.isConnected()&&mCanUpload) {
				onUpLoadClicked();
				isUploadedDatas = true;
			} else {
				hideSyncState("数据同步失败，请稍后再试");
			}
		}
	}

	@Override
	protected void onActivityResult(final int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Waits 300 ms after the result. connectDevice checks the adapter again, the band scan
		// always restarts, and scale discovery is added when the scale made the request.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (requestCode == REQUEST_ENABLE_BT) {// 如果蓝牙开启
					if (mBluetoothAdapter.isEnabled()) {
						connectDevice();// 选择设备
						if (mDeViceIsWeight) {
							connectBluetooth();
							mDeViceIsWeight = false;
						}
					} else {
						PromptUtil.show(SansuiActivity.this, "请打开蓝牙后，再次上传");
					}
				}
			}
		}, 300);
	}


	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stopping the scan needs the LE callback, which only exists when BLE is supported.
		if (isSupportBle) {
			scanLeDevice(false);// 销毁Activity的时候取消搜索

			stopSyncData();// 取消计步数据接收
		}
		if (mBluetoothAdapter != null) {
			mBluetoothAdapter.cancelDiscovery();
		}

		// 注销广播
		unregisterReceiver(mReceiver);
	}

	// 以下是和体重秤相关的代码

	/**
	 * 连接蓝牙
	 */
	private void connectBluetooth() {
		// A null adapter only shows a toast; nothing is scanned.
		if (mBluetoothAdapter == null) {
			Toast.makeText(this, "您的手机不支持ble蓝牙", Toast.LENGTH_SHORT).show();
		} else {
			if (!mBluetoothAdapter.isEnabled()) {
				mDeViceIsWeight = true;
				Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
				startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
			} else {
				// Any running discovery is cancelled, so a fresh discovery starts from the
				// beginning.
				if (mBluetoothAdapter.isDiscovering()) {
					mBluetoothAdapter.cancelDiscovery();
				}
				mBluetoothAdapter.startDiscovery();
				mWeightDialog.show();
			}
		}
	}


	/**
	 * 连接设备
	 */
	public void doDiscovery() {
		LOGGER.method("doDiscovery").debug("doDiscovery()");
		// With no bound scale, the user is sent to the binding screen instead of a search.
		if (!PreferenceUtils.getDeviceID(this, "weight_id").equals("")) {
			connectBluetooth();
		} else {
			startActivity(new Intent(this, BindDevicesActivity_.class));
		}
	}

	/**
	 * 蓝牙广播接收方法
	 */
	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// 每当搜索到新的设备,该广播会被调用
			if (BluetoothDevice.ACTION_FOUND.equals(action)) {
				// 从Intent中获取搜索到的蓝牙设备信息封装到BluetoothDevice对象中
				// 发现设备
				BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				// Unlike the band, the scale address is compared with case. The call goes to the
				// two-argument connectDevice, not the private no-argument method that scans for
				// the band.
				if (device.getAddress().equals(PreferenceUtils.getDeviceID(SansuiActivity.this, "weight_id"))) {//只与用户绑定的设备连接，防止连接出错
					mIsFindWeightDevice = true;
					mBluetoothAdapter.cancelDiscovery();
					connectDevice(device, false);
				}
			} else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
				// 搜索结束，收到广播
				if (!mIsFindWeightDevice) {// 没有找到设备
					PromptUtil.show(SansuiActivity.this, "未找到您的体重秤，请检查体重秤序列号，稍后再试");
					mWeightDialog.dismiss();
				}
			}
		}
	};

	/**
	 * 创建显示转盘的dialog
	 *
	 */
	private void CreateDialog() {
		View view = LayoutInflater.from(this).inflate(R.layout.dialog_weight, null);
		mPointerView = (ImageView) view.findViewById(R.id.pointer_data1);


		mWeightDialog = new Dialog(this, R.style.LoadingDialog);
		mWeightDialog.setCancelable(true);
		// The dial dialog is a fixed square of 280 dp on each side, converted to pixels.
		mWeightDialog.setContentView(view, new LinearLayout.LayoutParams(DensityUtil.dip2px(this, 280),
				DensityUtil.dip2px(this, 280)));
	}

	/**
	 * 播放动画
	 * 
	 * @param degrees
	 *            转过的角度
	 */
	private void animPlay(float degrees) {
		// Rotates about the view centre, a pivot of 0.5 relative to the view itself, and
		// fill-after keeps the pointer at the final angle.
		RotateAnimation rotateAnimation = new RotateAnimation(0, degrees, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
		rotateAnimation.setFillAfter(true);
		// The duration grows with the angle: a full turn takes 1 s, so 90 degrees takes 250 ms.
		rotateAnimation.setDuration((long) (degrees / 360 * 1000));

		// 让ImageView做指定的动画
		mPointerView.startAnimation(rotateAnimation);
	}

	/**
	 * 上传体重接口
	 *
	 * @param weight
	 *            体重
	 */
	private void uploadWeightData(final double weight) {
		if (NetworkUtils.isConnectWithTip(this, "您未联网，数据无法上传")) {
			mPersonService.tryUpLoadWeightData(weight, new ResponseHandler() {
				@Override
				public void onRequestSucceeded(Object resultObject) {
					PromptUtil.show(SansuiActivity.this, "数据上传成功");
					mWeightDialog.dismiss();
					// The scale is only shut down after a successful upload.
					shutdownDevice();//关闭体重秤
				}

				@Override
				public void onRequestFailed(Object error) {
					mWeightDialog.dismiss();
					LOGGER.method("uploadWeightData").debug("onRequstFailed", error);
					try {
						// 错误码交给登录错误处理
						if ((Integer) error > -1) {
							super.onLoginError(SansuiActivity.this, error);
						}
					} catch (Exception e) {
						// 返回的不是错误码时直接提示
						PromptUtil.show(SansuiActivity.this, error.toString());
					}
				}
			});
		} else {
			// When offline, the dial closes and no upload is tried.
			mWeightDialog.dismiss();
		}
	}





}
