/*
 * Activity screen for binding a wristband, weight scale or blood pressure meter to the account,
 * switching call and message alerts, and showing medicine and sitting reminders. onCreate asks for
 * person info and hooks up the connection delegate; init then loads the saved IDs and switch
 * states from preferences and runs one pull-to-refresh pass that syncs after a one-second delay.
 * Click handlers set mDeviceName, then open a bind dialog or an action sheet, which read that
 * field. The dialogs send the ID to MotionService or PersonService with a ResponseHandler whose
 * success path saves the ID to preferences and shows it.
 */
package cn.syritra.controller;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ToggleButton;

import cn.syritra.R;
import cn.syritra.dao.ResponseHandler;
import cn.syritra.log.Logger;
import cn.syritra.model.DeviceName;
import cn.syritra.model.WristBandVersion;
import cn.syritra.service.MotionService;
import cn.syritra.service.PersonService;
import cn.syritra.util.ActivityUtil;
import cn.syritra.util.LoadingUtil;
import cn.syritra.util.NetworkUtils;
import cn.syritra.util.PreferenceUtils;
import cn.syritra.util.PromptUtil;
import cn.syritra.util.ResourceUtil;
import cn.syritra.util.StringUtil;
import cn.syritra.view.ActionSheet;

import com.google.zxing.CaptureActivity;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.umeng.analytics.MobclickAgent;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * 类描述:绑定智能设备页面
 */
@EActivity(R.layout.activity_bind_fittings)
public class BindDevicesActivity extends SansuiActivity implements CompoundButton.OnCheckedChangeListener {
    private static final Logger LOGGER = Logger.getLogger(BindDevicesActivity.class);
    /**
     * Callback that this screen hands out so that connection status text from the Bluetooth side
     * lands in connectStateView through changeConnectedState.
     */
    public interface ConnectWristDelegate {
        void changeConnectedState(String info);
    }
    /**
     * Set from the saved version string in bindViewData; isWristSupport treats only W2 as able to
     * use reminders and incoming alerts.
     */
    private WristBandVersion wristBandVersion;
    /**
     * Bound wristband ID from preferences; wristOperation reads an empty string as "not bound yet"
     * and opens the bind dialog instead of the action sheet.
     */
    private String mWristbandId;
    private String mWeightId;
    private String mBloodPressureId;
    private ScrollView mScrollView;
    private EditText mWeightIDView;
    /**
     * Device the open dialog or action sheet is for; it must be set before showBindDeviceDialog or
     * the sheet's rebind button runs, as both branch on it.
     */
    private DeviceName mDeviceName;
    /**
     * ID field of the most recently opened wristband dialog; a QR scan result is written into it
     * in onActivityResult.
     */
    private EditText mWristIDView;
    private ActionSheet.OnActionSheetSelected mOnActionSheetSelected;
    /**
     * Kept so the sheet listener can dismiss the sheet after handling a button.
     */
    private Dialog mActionSheet;
    public MotionService mMotionService;
    public PersonService mPersonInfoService;

    @ViewById(R.id.bind_fittings_sansui_expand)
    protected LinearLayout remindLayout;

    @ViewById(R.id.msgincome_switch_btn)
    protected ToggleButton msgIncomeButton;

    @ViewById(R.id.telincome_switch_btn)
    protected ToggleButton telIncomeButton;

	@ViewById(R.id.setting_version_info)
    protected TextView tipTV;

	@ViewById(R.id.medicine_info)
    protected TextView medicineTipTV;

	@ViewById(R.id.sit_info)
    protected TextView sitTipTV;

    @ViewById(R.id.textview_fits_connect_state)
    protected TextView connectStateView;

    @ViewById(R.id.blood_pressure_info)
    protected TextView bloodPressureTipTV;

	@ViewById(R.id.binddevices_pagerview_scroll)
	protected PullToRefreshScrollView mRefreshScrollView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before the content view is set, so this runs ahead of
        // super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // onActionSheetClicked forwards to this listener without a null check, so it has to be
        // stored before any sheet can be shown.
        setOnSheetClicked(getOnActionSheetClicked());
        mPersonInfoService = ActivityUtil.getApplication(this).getPersonService(this);
        mMotionService = ActivityUtil.getApplication(this).getMotionService();
        // On success the handler reruns bindViewData, so the displayed IDs are refreshed once
        // person info arrives.
        mPersonInfoService.tryGetPersonInfo(getPersonInfoResponseHandler());

        mConnectWristDelegate = new ConnectWristDelegate() {
            @Override
            public void changeConnectedState(String info) {
                BindDevicesActivity.this.changeConnectedState(info);
            }
        };
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("绑定设备");
        MobclickAgent.onResume(this);
    }
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("绑定设备");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @AfterViews
    protected void init() {
        bindViewData();
        // Switch states are loaded from preferences before the listeners are attached below, so
        // this first load neither saves nor reverts anything through onCheckedChanged.
        changeMsgAndTelIncomeState();
        // isSupportBle and isWristConnected both show a prompt as a side effect when they return
        // false, so this status check can show a message on open.
        if(isSupportBle()) {
            connectStateView.setText(isWristConnected()?"已连接":"已断开");
        } else {
            connectStateView.setText("已断开");
        }
        telIncomeButton.setOnCheckedChangeListener(this);
        msgIncomeButton.setOnCheckedChangeListener(this);
        showMedicineRemind();
		showSitRemind();

		PullToRefreshBase.OnRefreshListener<ScrollView> pRefreshListener = new PullToRefreshBase.OnRefreshListener<ScrollView>() {

            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // The Handler is created on the UI thread, so the delayed runnable also runs there
                // and may touch the views; the one-second delay keeps the refresh indicator
                // visible before it is closed.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        mRefreshScrollView.onRefreshComplete();
                        onSyncClicked();
                        bindViewData();
                        changeMsgAndTelIncomeState();
                        if(isSupportBle()) {
                            connectStateView.setText(isWristConnected()?"已连接":"已断开");
                        } else {
                            connectStateView.setText("已断开");
                        }
                        showMedicineRemind();
						showSitRemind();
                    }
                }, 1000);

            }
        };
        mRefreshScrollView.getLoadingLayoutProxy().setPullLabel("下拉刷新手环数据");
        mRefreshScrollView.getLoadingLayoutProxy().setRefreshingLabel("同步中");
        mRefreshScrollView.getLoadingLayoutProxy().setReleaseLabel("松开同步数据");
        mRefreshScrollView.setOnRefreshListener(pRefreshListener);
        mScrollView = mRefreshScrollView.getRefreshableView();
        mScrollView.smoothScrollTo(0, 0);
		// Calls the listener directly to sync on first open; passing null is allowed because the
		// listener body never uses refreshView.
		pRefreshListener.onRefresh(null);

    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Only a W2 band with BLE support may change these settings; in that case the new state is
        // saved as a boolean preference and nothing is sent to the band here.
        if(isSupportBle() && isWristSupport()) {
            switch (buttonView.getId()) {
                case R.id.telincome_switch_btn:
                    PreferenceUtils.modifyBooleanValueInPreferences(this, "telincome_open", isChecked);
                    break;
                case R.id.msgincome_switch_btn:
                    PreferenceUtils.modifyBooleanValueInPreferences(this, "msgincome_open", isChecked);
                    break;
            }
        } else {
            // 恢复到原来的状态
            buttonView.setChecked(!isChecked);
        }
    }

	/**
     * 页面单击事件集合
     * @param v view
     */
	@Click({R.id.bind_fittings_sansui, R.id.medicine_tip_layout, R.id.sit_tip_layout, R.id.bind_blood_pressure})
    protected void onSansuiClicked(View v) {
        // The reminder items open the setting screen only when BLE, a W2 band and a live
        // connection are all present; each failed check shows its own prompt.
        switch (v.getId()) {
            case R.id.bind_fittings_sansui:  // 点击绑定智能手环
                wristOperation();
                break;
            case R.id.medicine_tip_layout:  // 点击服药提醒
                if(isSupportBle() && isWristSupport() && isWristConnected()) {
                    // Request codes 1008/1010 go out, and the results come back through result
                    // codes 2008/2009 in onActivityResult.
                    goToRemindSetting("medicine", ActivityUtil.REQUEST_MEDICINE, "medicine_start_hour", "medicine_start_minute", "medicine_end_hour", "medicine_end_minute", "medicine_interval");
                }
				break;
            case R.id.sit_tip_layout:  // 点击久坐提醒
                if(isSupportBle() && isWristSupport() && isWristConnected()) {
                    goToRemindSetting("sit", 1010, "sit_start_hour", "sit_start_minute", "sit_end_hour", "sit_end_minute", "sit_interval");
                }
				break;
            case R.id.bind_blood_pressure: // 绑定血压计
                bloodPressureOperation();
                break;
        }
	}

	@Override
	public void onTitleBackClicked(View v) {		// 点击titlebar返回
		onBackPressed();
    }

    public void onActionSheetClicked(View view) {
        // Target for action sheet buttons; it passes the clicked view's ID on to the stored
        // listener, which switches on it.
        mOnActionSheetSelected.onClick(view.getId());
    }

    public void setOnSheetClicked(ActionSheet.OnActionSheetSelected onActionSheetSelected) {
        mOnActionSheetSelected = onActionSheetSelected;
    }

    /**
     * 绑定界面数据
     */
    private void bindViewData() {
        // Converts the stored version string in two steps, turning the string into the value the
        // ordinal lookup takes.
        wristBandVersion = WristBandVersion.getWristBandVersionByOrdinal(WristBandVersion.getWristBandVersionByString(PreferenceUtils.getPreferWristVersion(this)));
        mWristbandId = PreferenceUtils.getDeviceID(this, "sansui_id");
        mWeightId = PreferenceUtils.getDeviceID(this, "weight_id");
        mBloodPressureId = PreferenceUtils.getDeviceID(this,"blood_pressure_id");
        // The text is only overwritten when an ID exists, so an unbound device keeps the layout's
        // default label.
        if (!StringUtil.isEmpty(mWristbandId)) {
            tipTV.setText(mWristbandId);
        }
        if(!StringUtil.isEmpty(mBloodPressureId)) {
            bloodPressureTipTV.setText(mBloodPressureId);
        }
    }

	/**
     * toRemindSetting
     */
    private void goToRemindSetting(String source, int requestCode, String startHourKey, String startMinuteKey, String endHourKey, String endMinuteKey, String intervalKey) {
        // Sends the five stored values for the chosen reminder type as extras, with source telling
        // the setting screen whether it edits the medicine or the sitting reminder.
        Intent intent = new Intent(this, RemindSettingActivity_.class);
        intent.putExtra("source", source);
        intent.putExtra("startHour", PreferenceUtils.getRemindPrefer(this, startHourKey));
        intent.putExtra("startMinute", PreferenceUtils.getRemindPrefer(this,startMinuteKey));
        intent.putExtra("endHour", PreferenceUtils.getRemindPrefer(this,endHourKey));
        intent.putExtra("endMinute", PreferenceUtils.getRemindPrefer(this,endMinuteKey));
        intent.putExtra("interval", PreferenceUtils.getRemindPrefer(this,intervalKey));
        startActivityForResult(intent, requestCode);
    }

    /**
     * 血压计操作Dialog
     */
    private void bloodPressureOperation() {
        // The network check shows the given prompt itself when offline, so nothing else is needed
        // on failure.
        if(NetworkUtils.isConnectWithTip(this, "您未连接网络，操作无法进行")) {
            mDeviceName = DeviceName.血压计;
            showBindDeviceDialog();
        }
    }

    /**
     * 体重计操作Dialog
     */
    private void weightOperation() {
        // Same flow as the blood pressure case, with the scale as the device the dialog binds.
        if(NetworkUtils.isConnectWithTip(this, "您未连接网络，操作无法进行")) {
            mDeviceName = DeviceName.体重计;
            showBindDeviceDialog();
        }
    }

    /**
     * 手环操作Dialog
     */
    private void wristOperation() {
        if(isSupportBle() && NetworkUtils.isConnectWithTip(this, "您未连接网络，操作无法进行")) {
            mDeviceName = DeviceName.手环;
            // mWristbandId comes from bindViewData, which init runs before any click can reach
            // here.
            if(mWristbandId.equals("")) {
                showBindWristDialog();
            } else {  // 已绑定时显示连接/重新绑定选项
                // Bound band: the sheet offers connect and rebind, and the rebind branch relies on
                // mDeviceName set just above.
                mActionSheet = ActionSheet.showSheet(this, R.layout.actionsheet_sansui_connect, getOnActionSheetClicked(),null);
            }
        }
    }

    /**
     * OnActivityResult
     */
    @Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
    	super.onActivityResult(requestCode, resultCode, intent);
    	// Result codes 2007–2009 arrive here, while requests go out as 1007, 1008 and 1010; dispatch is on
    	// resultCode, so a target activity must set one of these codes for its branch to run. Any
    	// other result code does nothing.
    	switch (resultCode) {
    	case ActivityUtil.RESULT_SWEEP_WRIST_CODE:
    		// The scan result arrives as the wrist_id extra; it is upper-cased and put into the
    		// wristband dialog field, which exists because the scan can only be started from that
    		// dialog.
    		Bundle bundle = intent.getExtras();
    		String valueString = bundle.getString("wrist_id").toUpperCase();
    		String[] idStrings = valueString.split("-");
    		if(idStrings.length > 1 && idStrings[0] == "1") {
    			;
    		}
			mWristIDView.setText(valueString);
    		break;
        case ActivityUtil.RESULT_MEDICINE:
            // The summary is redrawn first, then the saved values are pushed to the band only if
            // it is connected; the interval goes first, then start and end hour and minute.
            showMedicineRemind();
            if(isWristConnected()) {
                setMedicineRemind(PreferenceUtils.getRemindPrefer(this,"medicine_interval"), PreferenceUtils.getRemindPrefer(this,"medicine_start_hour"), PreferenceUtils.getRemindPrefer(this,"medicine_start_minute"), PreferenceUtils.getRemindPrefer(this,"medicine_end_hour"), PreferenceUtils.getRemindPrefer(this,"medicine_end_minute"));
            }
            break;
        case ActivityUtil.RESULT_SITLONG:
            showSitRemind();
            if(isWristConnected()) {
                setSitRemind(PreferenceUtils.getRemindPrefer(this,"sit_interval"), PreferenceUtils.getRemindPrefer(this,"sit_start_hour"), PreferenceUtils.getRemindPrefer(this,"sit_start_minute"), PreferenceUtils.getRemindPrefer(this,"sit_end_hour"), PreferenceUtils.getRemindPrefer(this,"sit_end_minute"));
            }
            break;
    	}
    }

    private void showMedicineRemind() {
        // An interval of 0 means the reminder is off and shows 关闭; any other value gives a
        // time-range summary.
        int interval = PreferenceUtils.getPreferRemindInterval(this, "medicine_interval");
        medicineTipTV.setText(interval == 0?"关闭":getRemindString(interval, PreferenceUtils.getRemindPrefer(this,"medicine_start_hour"), PreferenceUtils.getRemindPrefer(this,"medicine_start_minute"), PreferenceUtils.getRemindPrefer(this,"medicine_end_hour"), PreferenceUtils.getRemindPrefer(this,"medicine_end_minute")));
    }

    private void showSitRemind() {
        int interval = PreferenceUtils.getPreferRemindInterval(this, "sit_interval");
        sitTipTV.setText(interval == 0?"关闭":getRemindString(interval, PreferenceUtils.getRemindPrefer(this,"sit_start_hour"), PreferenceUtils.getRemindPrefer(this,"sit_start_minute"), PreferenceUtils.getRemindPrefer(this,"sit_end_hour"), PreferenceUtils.getRemindPrefer(this,"sit_end_minute")));
    }

    private String getRemindString(int interval, int startH, int startM, int endH, int endM) {
        // Each number under 10 gets a leading zero; e.g. interval 2, 8:30 to 20:05 gives
        // "08:30到20:05,每2小时提醒一次".
        return (startH > 9?startH:"0" + startH) + ":" + (startM > 9?startM:"0" + startM) + "到" + (endH > 9?endH:"0" + endH) + ":" + (endM > 9?endM:"0" + endM) + ",每" + interval + "小时提醒一次";
    }

	private void changeMsgAndTelIncomeState() {
        telIncomeButton.setChecked(PreferenceUtils.getPreferIsTelIncomeOpen(this));
        msgIncomeButton.setChecked(PreferenceUtils.getPreferIsMSGIncomeOpen(this));
	}

    private void changeConnectedState(String info) {
        connectStateView.setText(info);
    }

    private boolean isSupportBle() {
        // Wraps the BLE support flag so every caller gets the same prompt when it is false.
        boolean bool = isSupportBle;
        if(!bool) {
            PromptUtil.show(this, "抱歉，您的系统版本暂不支持此功能！");
        }
        return bool;
    }

    private boolean isWristSupport() {
        // Compares the current version field, so its answer depends on the last bindViewData or
        // bind dialog.
        boolean bool = (wristBandVersion == WristBandVersion.W2);
        if(!bool) {
            PromptUtil.show(this, "抱歉，您的手环不支持此功能");
        }
        return bool;
    }

    private boolean isWristConnected() {
        boolean bool = false;
        // Returns false without a prompt when the Bluetooth service is null; the "connect first"
        // prompt appears only when a service exists and reports no connection.
        if(isSupportBle() && mBluetoothLeService != null) {
            bool = mBluetoothLeService.isConnected();
            if(!bool) {
                PromptUtil.show(this, "请先连接手环");
            }
        }
        return bool;
    }

    private ActionSheet.OnActionSheetSelected getOnActionSheetClicked() {
        return new ActionSheet.OnActionSheetSelected() {
            @Override
            public void onClick(int whichButton) {
                // The rebind button opens the wristband dialog when mDeviceName is the band,
                // otherwise the generic device dialog.
                switch (whichButton) {
                    case R.id.sansui_rebind:
                        if(mDeviceName == DeviceName.手环){
                            showBindWristDialog();
                        } else {
                            showBindDeviceDialog();
                        }
                        break;
                    case R.id.wrist_connect:
                        if(isSupportBle()) {
                            // Connecting is started only when not already connected; the status
                            // text is set first so the user sees progress while syncOnBackGround
                            // runs.
                            if(!isWristConnected()) {
                                connectStateView.setText("正在连接...");
                                syncOnBackGround();
                            }
                        } else {
                            // Returning here skips the dismiss below, so the sheet stays open when
                            // BLE is unsupported.
                            return;
                        }
                        break;
                }
                // mActionSheet is assigned in wristOperation when the sheet is shown.
                mActionSheet.dismiss();
            }
        };
    }

	/**
	 * 绑定智能手环对话框
	 */
    private void showBindWristDialog() {
		LayoutInflater factory = LayoutInflater.from(this);
        final View view = factory.inflate(R.layout.dialog_bind_fittings, null);
		mWristIDView = (EditText) view.findViewById(R.id.bind_fittings_id);
		// Opening this dialog forces the version to W2; the binding request and bindWristSuccess name
		// W2 themselves, as bindViewData may reset this field before they run.
		wristBandVersion = WristBandVersion.W2;
        // The field is prefilled with the saved ID and selected in full, so typing replaces it.
        mWristIDView.setText(PreferenceUtils.getDeviceID(this, "sansui_id"));
        mWristIDView.selectAll();

		view.findViewById(R.id.bind_fitting_sweep).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						Intent intent = new Intent(BindDevicesActivity.this,
								CaptureActivity.class);
						// The scan screen is told it was opened for a wristband; its result is
						// expected back with RESULT_SWEEP_WRIST_CODE, which onActivityResult
						// handles.
						intent.putExtra("fromWhere", "bindWrist");
						startActivityForResult(intent, ActivityUtil.REQUEST_SWEEP_WRIST_CODE);
					}
				});

		createBindWristDialog(view, mWristIDView);
	}
	
	/**
	 * 创建绑定智能手环对话框
	 * @param view 对话框内容view
	 * @param valueView 手环编号相应控件
	 */
	private void createBindWristDialog(View view, final EditText valueView) {
		final AlertDialog dialog = new AlertDialog.Builder(this)
			.setView(view).setTitle("绑定智能手环")
			.setPositiveButton("绑定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				    // Colons are removed and blanks trimmed first, so "AA:BB:CC:DD:EE:FF" becomes
				    // the 12 characters "AABBCCDDEEFF".
				    String value = valueView.getText().toString().replace(":","").trim();
				    // 12 characters are used as-is; 14 characters lose the first two, e.g.
				    // "XXAABBCCDDEEFF" becomes "AABBCCDDEEFF". Any other length only prompts, and
				    // the dialog still closes.
				    if(value.length() == 12) {
                        String wristbandId = StringUtil.convertStringToSansuiID(value.toUpperCase());
                        // The loading indicator shown here is dismissed by the ResponseHandler on
                        // success and on failure.
                        LoadingUtil.show(BindDevicesActivity.this);
                        mMotionService.bindSansuiID(WristBandVersion.W2.toString(), wristbandId, getResponseHandler(DeviceName.手环, wristbandId));
                    } else if(value.length() == 14){
                        String wristbandId = StringUtil.convertStringToSansuiID(value.toUpperCase().substring(2, 14));
                        LoadingUtil.show(BindDevicesActivity.this);
                        mMotionService.bindSansuiID(WristBandVersion.W2.toString(), wristbandId, getResponseHandler(DeviceName.手环, wristbandId));
                    } else {
				        PromptUtil.show(BindDevicesActivity.this, "请输入正确的设备ID");
                    }

				}
			}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			}).create();
		dialog.show();
	}
	
	/**
	 * 绑定智能设备对话框
	 */
	private void showBindDeviceDialog() {
		LayoutInflater factory = LayoutInflater.from(this);
		// Scale and blood pressure meter share one layout; the tip text and the prefilled ID key
		// depend on mDeviceName.
		View view = factory.inflate(R.layout.dialog_bind_weight, null);
		TextView textView = (TextView) view.findViewById(R.id.bind_device_tip);
		textView.setText(ResourceUtil.getResourcesString(this, 
			mDeviceName == DeviceName.体重计?R.string.bind_weight_tip
            :R.string.bind_blood_pressure_tip));
		// mWeightIDView holds the ID field for both device types, not only the scale.
		mWeightIDView = (EditText)view.findViewById(R.id.bind_weight_id);
        mWeightIDView.setText(PreferenceUtils.getDeviceID(this,
            mDeviceName == DeviceName.体重计?"weight_id":"blood_pressure_id"));
        mWeightIDView.selectAll();

	    createBindDeviceDialog(view, mWeightIDView);
	}
	
	/**
	 * 创建绑定智能设备对话框
	 * @param view 对话框内容view
	 * @param valueView 设备编号相应控件
	 */
	private void createBindDeviceDialog(View view, final EditText valueView) {
		AlertDialog dialog = new AlertDialog.Builder(this)
			.setView(view).setTitle(mDeviceName == DeviceName.血压计?"绑定血压计":"绑定体重计")
			.setPositiveButton("绑定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Colons are removed and blanks trimmed; an empty result only prompts and
					// sends nothing.
					final String value = valueView.getText().toString().replace(":","").trim();
					if(StringUtil.isEmpty(value)) {
						PromptUtil.show(BindDevicesActivity.this, "请输入正确的设备ID");
						return;
					}
					if(mDeviceName == DeviceName.血压计) {
						LoadingUtil.show(BindDevicesActivity.this);
						// A blood pressure ID is sent as typed after cleanup, with no length rule.
						mPersonInfoService.bindDevice(mDeviceName, value, getResponseHandler(mDeviceName, value));
					} else {
                        // A scale ID must be exactly 12 characters and is converted like a
                        // wristband ID before it is sent.
                        if(value.length() == 12) {
                            String weightId = StringUtil.convertStringToSansuiID(value.toUpperCase());
                            LoadingUtil.show(BindDevicesActivity.this);
                            mPersonInfoService.bindDevice(mDeviceName, weightId, getResponseHandler(mDeviceName, weightId));
                        } else {
                            PromptUtil.show(BindDevicesActivity.this, "请输入正确的设备ID");
                        }
					}
				}
			}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			}).create();
		dialog.show();
	}
	
	/**
	 * 获取用户信息ResponseHandler
	 */
	private ResponseHandler getPersonInfoResponseHandler() {
        return new ResponseHandler() {
        	@Override
        	public void onRequestSucceeded(Object data) {
				bindViewData();
			}
			
			@Override
			public void onRequestFailed(Object data) {
                LOGGER.method("getPersonInfoResponseHandler").debug("onRequstFailed", data);
				try {
					// Failure data is cast to Integer; a value of 0 or more goes to the login
					// error handling, and a non-Integer value raises an exception that is caught
					// and shown as text.
					if((Integer) data > -1) {
						// super here is the ResponseHandler base class, as this call sits inside
						// an anonymous ResponseHandler.
						super.onLoginError(BindDevicesActivity.this, data);
					}
				} catch(Exception e) {
					PromptUtil.show(BindDevicesActivity.this, data.toString());
				}
			}
		};
	}
	
	/**
	 * 绑定智能设备响应ResponseHandler
	 * @param deviceName 智能设备名称
	 * @param deviceID 智能设备ID
	 */
	private ResponseHandler getResponseHandler(final DeviceName deviceName, final String deviceID) {
		return new ResponseHandler() {
			@Override
			public void onRequestSucceeded(Object data) {
				LoadingUtil.dismiss();
				// Routing is by enum ordinal: 0 saves a blood pressure ID and 1 or 2 save a
				// wristband ID, so reordering DeviceName changes which success path runs.
				switch (deviceName.ordinal()) {
					case 0:
						bindBloodPressureSuccess(deviceID);
						break;
					case 1:
					case 2:
						bindWristSuccess(deviceID);
						break;
				}
			}
			
			@Override
			public void onRequestFailed(Object data) {
                LOGGER.method("getResponseHandler").debug("onRequstFailed", data);
				// The generic failure prompt is shown first, then the same Integer check as in the
				// person info handler may add a login error or the data text.
				PromptUtil.show(BindDevicesActivity.this, "绑定失败，请检查网络连接是否正常");
				LoadingUtil.dismiss();
				try {
					if((Integer) data > -1) {
						super.onLoginError(BindDevicesActivity.this, data);
					}
				} catch(Exception e) {
					PromptUtil.show(BindDevicesActivity.this, data.toString());
				}
			}
		};
	}


	/**
     * 绑定手环成功
     * @param deviceID
     */
    private void bindWristSuccess(String deviceID) {
        // Saved under sansui_id, the key bindViewData and the wristband dialog read, so the new ID
        // survives a restart and prefills the next dialog.
        PreferenceUtils.modifyStringValueInPreferences(this, "sansui_id", deviceID);
		tipTV.setText(deviceID);
		mWristbandId = deviceID;
        PromptUtil.show(this, "绑定智能手环成功");
        // interruptBleConnect runs after the new ID is stored, before the version is saved.
        interruptBleConnect();
        // The dialog binds W2; the version is saved after the ID, so the next bindViewData reads
        // back W2.
        wristBandVersion = WristBandVersion.W2;
        PreferenceUtils.modifyStringValueInPreferences(this, "wrist_version", wristBandVersion.toString());
	}

	/**
	 * 绑定血压计成功
	 * @param deviceID
	 */
    private void bindBloodPressureSuccess(String deviceID) {
        // The view, field and the blood_pressure_id preference are all updated, so bindViewData
        // and the next bind dialog show the new ID.
        bloodPressureTipTV.setText(deviceID);
		mBloodPressureId = deviceID;
        PromptUtil.show(this, "绑定血压计成功");
        PreferenceUtils.modifyStringValueInPreferences(this, "blood_pressure_id", deviceID);
    }
}
