/*
 * Bridges Android Bluetooth to a wrist device for the activities that extend it. onCreate binds
 * BluetoothLeService and registers a receiver for its GATT broadcasts, onStart creates a
 * BluetoothChatService whose messages arrive through mHandler, and onDestroy releases both. Most
 * commands are built as raw byte arrays and written through mBluetoothLeService.writeData. The
 * shutdown and profile packets go instead as hex text through the chat service. Bytes arriving
 * from either path are decoded by DecodeData, which dispatches on the first byte and reports
 * values through overridable On* hooks, while incoming calls and SMS senders are forwarded to the
 * device when the matching preference is on.
 */
package com.tallera.isportslibs;

import android.annotation.SuppressLint;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.SmsMessage;
import android.telephony.TelephonyManager;
import android.text.format.Time;
import android.util.Log;
import android.widget.Toast;

import cn.syritra.controller.BaseActivity;
import cn.syritra.controller.BindDevicesActivity;
import cn.syritra.log.Logger;
import cn.syritra.util.ByteUtils;
import cn.syritra.util.PreferenceUtils;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Base activity that owns both Bluetooth transports, and whose abstract sync steps are driven by
 * connection events.
 */
@SuppressLint("NewApi")
public abstract class BleParentActivity extends BaseActivity {
    private static final Logger LOGGER = Logger.getLogger(BleParentActivity.class);
    /**
     * Mask that keeps the low 8 bits, so convertNegativeByteToPositiveShort reads a signed byte
     * such as -56 (0xC8) back as 200.
     */
    private final int HIDE_MSB_8BITS_OUT_OF_16BITS = 0x00ff;//Gets the First 255 , 127*2 + 1
    private static final byte CMD_TYPE_UPDATE_DAY_V2 = 0X01;
    private static final byte CMD_TYPE_UPDATE_HeartRate_V2 = 0X04;
    private static final byte CMD_TYPE_UPDATE_CURRENT = 51;//获取当日数据
    private static final byte CMD_TYPE_UPDATE_DAY = 52;
    private static final byte CMD_TYPE_SYNC_FINISH = 3;//同步完成
    private static final byte CMD_TYPE_DATE = 8;// 设置日期
    private static final byte CMD_TYPE_TIME = 9;// 设置时间
    private static final byte CMD_TYPE_BODYWEIGHT = 5;// 设置体重
    private static final byte CMD_TYPE_BODYHEIGHT = 4;// 设置身高
    private static final byte CMD_TYPE_IMA_PHONE = 13;// 设置来电提醒
    private static final byte CMD_TYPE_IMA_PHONE_ON = 14;// 设置是否开启来电提醒
    private static final byte CMD_TYPE_GETDAY_DATA = 21;// 获取运动数据
    private static final byte CMD_TYPE_GET_SLEEP = 25;//获取睡眠数据
    private static final byte CMD_TYPE_SEND_SLEEP = 26;//发送睡眠数据
    private static final byte CMD_TYPE_DISPLAY_TIME = 11;// 设置息屏时间
    private static final byte CMD_TYPE_SEND_VERSION = 24;//获取手环版本号
    /**
     * Values above 127 need the (byte) cast so they equal the signed first byte DecodeData
     * switches on; for example, 206 becomes -50.
     */
    private static final byte CMD_TYPE_WEIGHT = (byte) 206;// 获取体重
    private static final byte CMD_TYPE_WEIGHT_FAT = (byte) 207;// 获取体重以及脂肪
    private static final int RSSI_LOW_ALERT = -100;
    /**
     * Minimum gap in milliseconds between two decoded chat-service reads; mHandler drops any read
     * arriving sooner.
     */
    private static final int SYNC_INTERVAL = 1000;
    /**
     * Hex text that sendCMDMessage converts to bytes for the chat service.
     */
    private static final String CMD_SHUTDOWN = "fd35000000000035";
    public static final String STORE_NAME = "bleSettings";
    /**
     * Stays null when the device lacks BLE; isSupportBle is false in that case, and onResume
     * checks it before touching the adapter.
     */
    public BluetoothAdapter mBluetoothAdapter;
    /**
     * Set in onServiceConnected and cleared on service disconnect or in onDestroy. Every command
     * method dereferences it inside a try block, so a call made before binding completes ends in a
     * caught exception and nothing is written.
     */
    public BluetoothLeService mBluetoothLeService;
    /**
     * When set, receives the connection text on GATT connect and disconnect.
     */
    public BindDevicesActivity.ConnectWristDelegate mConnectWristDelegate;
    /**
     * Created in onStart, so connectDevice needs onStart to have run; sendCMDMessage checks for
     * null itself.
     */
    public BluetoothChatService mChatService = null;
    public BluetoothGattCharacteristic mNotifyCharacteristic = null;
    public String TAG = "BleActivity";
    /**
     * Cleared when the BLE feature, the Bluetooth system service or the adapter is missing; only
     * these cases skip the service binding.
     */
    public boolean isSupportBle = true;
    /**
     * Cleared when the receiver gets the does-not-support-UART broadcast.
     */
    public boolean isDeviceSupport = true;
    /**
     * Time of the last chat-service read passed to DecodeData; the initial 0 lets the first read
     * through.
     */
    private long mSyncTime = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The receiver is registered before any BLE check and unconditionally, so the unregister
        // in onDestroy always has a match.
        super.onCreate(savedInstanceState);
        registerReceiver(mGattUpdateReceiver, makeGattUpdateIntentFilter());
        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            Toast.makeText(this, "不支持ble蓝牙", Toast.LENGTH_SHORT).show();
            isSupportBle = false;
        } else {
            if (getSystemService(Context.BLUETOOTH_SERVICE) != null) {
                final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
                mBluetoothAdapter = bluetoothManager.getAdapter();
                if (mBluetoothAdapter == null) {
                    isSupportBle = false;
                } else {
                    Intent gattServiceIntent = new Intent(this, BluetoothLeService.class);
                    // mBluetoothLeService stays null until onServiceConnected runs, which happens
                    // asynchronously after this call.
                    bindService(gattServiceIntent, mServiceConnection, BIND_AUTO_CREATE);
                    TelephonyManager tel = (TelephonyManager) this.getSystemService(Service.TELEPHONY_SERVICE);
                    // Call-state changes go to listener, which forwards ringing numbers to the
                    // device.
                    tel.listen(listener, PhoneStateListener.LISTEN_CALL_STATE);
                }
            } else {
                Toast.makeText(this, "抱歉，您的系统版本暂不支持此功能！", Toast.LENGTH_SHORT).show();
                isSupportBle = false;
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Builds the chat service only once, so later restarts of the activity reuse it.
        if (mChatService == null)
            setupChat();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // isSupportBle guards the adapter, which is null whenever BLE is missing.
        if (isSupportBle) {
            if (mBluetoothAdapter.isEnabled()) {
                if (mChatService != null) {
                    // Starts the chat service only from its idle state and only while Bluetooth is
                    // on, so repeated resumes don't restart an active session.
                    if (mChatService.getState() == BluetoothChatService.STATE_NONE) {
                        mChatService.start();
                    }
                }
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Teardown order: receiver, call listener, service binding, then chat service.
        unregisterReceiver(mGattUpdateReceiver);
        ((TelephonyManager) getSystemService(Service.TELEPHONY_SERVICE)).listen(listener, PhoneStateListener.LISTEN_NONE);
        if (mBluetoothLeService != null) {
            // mBluetoothLeService is non-null only after onServiceConnected, so a binding that
            // never connected is not unbound here.
            unbindService(mServiceConnection);
            mBluetoothLeService = null;
        }
        if (mChatService != null) {
            mChatService.stop();
        }
    }

    public void connectDevice(BluetoothDevice device, boolean secure) {
        // Attempt to connect to the device
        mChatService.connect(device, secure);
    }

    public void shutdownDevice() {
        // Goes over the chat service, so it is silently skipped unless that service is connected.
        sendCMDMessage(CMD_SHUTDOWN);
    }

    public void sync_Date() {
        LOGGER.method("sync_Date").debug("sync_Date runned");
        byte[] dt1 = {0x01, 0x02, 0x03, 0x04, 0x05};
        // Five-byte date packet: command 8, the year as two bytes with the high byte first, then
        // the 1-based month and the day.
        dt1[0] = CMD_TYPE_DATE;
        Time t = new Time();
        t.setToNow(); // 取得系统时间。

        // Big-endian split of the year: a year value of 1000 gives byte 1 as 3 and byte 2 as 232
        // (3*256 + 232).
        dt1[1] = (byte) (t.year / 256);
        dt1[2] = (byte) (t.year % 256);

        // Time.month counts from 0, so 1 is added before sending.
        dt1[3] = (byte) (t.month + 1);
        dt1[4] = (byte) (t.monthDay);
        try {
            mBluetoothLeService.writeData(dt1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void sync_Time() {
        LOGGER.method("sync_Time").debug("sync_Time runned");
        byte[] dt2 = {0x00, 0x00, 0x00, 0x00};
        // Command 9 followed by hour, minute and second as single bytes; 14:05:30 gives {9, 14, 5,
        // 30}.
        dt2[0] = CMD_TYPE_TIME;
        Time t = new Time();
        t.setToNow(); // 取得系统时间。
        dt2[1] = (byte) (t.hour);
        dt2[2] = (byte) (t.minute);
        dt2[3] = (byte) (t.second);
        try {
            mBluetoothLeService.writeData(dt2);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置体重
     *
     * @param Weight 体重（正整数）
     **/
    public void setWeight(byte Weight) {
        LOGGER.method("setWeight").debug("setWeight runned");
        byte[] dt3 = {0x00, 0x00};
        // Two-byte packet; the weight byte is sent as given, so the caller must keep it within a
        // byte's range.
        dt3[0] = CMD_TYPE_BODYWEIGHT;
        dt3[1] = Weight;
        try {
            mBluetoothLeService.writeData(dt3);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setWeight_V2(double weight) {
        LOGGER.method("setWeight_V3").debug("setWeight_V3 runned");
        // V2 layout is command 14, a count byte of 1 matching the one byte that follows, then the
        // integer part of the weight.
        byte[] dt3 = {14, 1, 0x00};
        // The fractional part reaches only the log: 65.7 sends 65 and logs 65 together with the
        // hundredths.
        LOGGER.method("setWeight_v2").debug(((int) weight), (int) ((weight - (int) weight) * 100));
        dt3[2] = (byte) ((int) weight);//整数位
        try {
            mBluetoothLeService.writeData(dt3);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 设置身高
    public void setHeight(byte height) {
        LOGGER.method("setHeight").debug("setHeight runned");
        byte[] dt4 = { 0x00, 0x00};
        // Command 4 followed by the height byte unchanged.
        dt4[0] = CMD_TYPE_BODYHEIGHT;
        dt4[1] = height;
        try {
            mBluetoothLeService.writeData(dt4);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setHeight_V2(byte height) {
        LOGGER.method("setHeight").debug("setHeight runned");
        // V2 layout is command 13, a count byte of 1, then the height.
        byte[] dt4 = { 13, 1, 0x00};
        dt4[2] = height;
        try {
            mBluetoothLeService.writeData(dt4);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 屏幕亮度时间
    public void setDisplayTime(byte time) {
        LOGGER.method("setDisplayTime").debug("setDisplayTime runned");
        byte[] dt4 = { 0x00, 0x00};
        // Command 11 followed by the time byte as given.
        dt4[0] = CMD_TYPE_DISPLAY_TIME;
        dt4[1] = time;
        try {
            mBluetoothLeService.writeData(dt4);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setDisplayTime_V2(byte time) {
        LOGGER.method("setDisplayTime_V2").debug("setDisplayTime_V2 runned");
        // V2 layout is command 6, a count byte of 1, then the time byte.
        byte[] cmd = {0x06, 0x01, 0x00};
        cmd[2] = time;
        try {
            mBluetoothLeService.writeData(cmd);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 获取睡眠数据
    public void getSleepData() {
        LOGGER.method("getSleepData").debug("getSleepData runned");
        byte[] dt6 = { 0x00};
        // Single-byte request; DecodeData handles sleep records under command 26 when they come
        // back through either transport.
        dt6[0] = CMD_TYPE_GET_SLEEP;
        try {
            mBluetoothLeService.writeData(dt6);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 获取运动数据
    public void getSportsData() {
        LOGGER.method("getSportsData").debug("getSportsData runned");
        byte[] dt5 = { 0x00};
        // Single-byte request for activity data; replies are routed through DecodeData.
        dt5[0] = CMD_TYPE_GETDAY_DATA;
        try {
            mBluetoothLeService.writeData(dt5);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void getSportsData_V2() {
        LOGGER.method("getSportsData_V2").debug("getSportsData_V2 runned");
        // Command 1 with count byte 6, followed by the two-digit year, 1-based month, day, hour,
        // minute and second of the current local time.
        byte[] value = {1, 0x06, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00};
        //请求当天的数据
        //year:当前年减去当前所在的世纪乘以一百，即年份后两位
        //例如：2016年，year就是 2016-2000=16
        Time time = new Time();
        time.setToNow();
        // Equivalent to year % 100.
        value[2] = (byte) (time.year - (time.year / 100) * 100);
        value[3] = (byte) (time.month + 1);
        value[4] = (byte) (time.monthDay);
        value[5] = (byte) (time.hour);
        value[6] = (byte) (time.minute);
        value[7] = (byte) (time.second);
        try {
            mBluetoothLeService.writeData(value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showTipCalling(String phoneNums) {
        byte[] phoneNum = ByteUtils.stringToBytes(phoneNums);
        // The packet is three header bytes followed by the bytes from ByteUtils.stringToBytes.
        byte[] value = new byte[phoneNum.length + 3];
        value[0] = 0x04;
        // Byte 1 holds the whole packet length including the header, and byte 2 holds the
        // character count of the string. If stringToBytes yields one byte per character, an
        // 11-digit number gives a 14-byte packet with bytes 1 and 2 set to 14 and 11. Both lengths
        // are cast to a byte, so they fit only up to 255.
        value[1] = (byte) (value.length);
        value[2] = (byte) (phoneNums.length());
        for (int i = 0; i < phoneNum.length; i++) {
            value[i + 3] = phoneNum[i];
        }
        try {
            mBluetoothLeService.writeData(value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showTipMessage(String phoneNums) {
        byte[] phoneNum = ByteUtils.stringToBytes(phoneNums);
        byte[] value = new byte[phoneNum.length + 3];
        // Same layout as showTipCalling under command 5; the receiver uses it for the SMS sender
        // address.
        value[0] = 0x05;
        value[1] = (byte) (value.length);
        value[2] = (byte) (phoneNums.length());
        for (int i = 0; i < phoneNum.length; i++) {
            value[i + 3] = phoneNum[i];
        }
        try {
            mBluetoothLeService.writeData(value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * startMinute:开始分钟 startHour：开始小时 endMinute ： 结束分钟 endHour：结束小时
     */
    public void setMedicineRemind(int MedicineCycle, int startHour, int startMinute, int endHour, int endMinute) {
        LOGGER.method("setMedicineRemind").debug("startHour", startHour);
        byte[] dt8 = {8, 0x06, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00};
        // Byte 2 enables the reminder when the cycle is nonzero, so a cycle of 0 both disables it
        // and sends 0 as the cycle.
        dt8[2] = (byte) (MedicineCycle != 0 ? 1 : 0);
        dt8[3] = (byte) MedicineCycle;
        dt8[4] = (byte) (startHour);
        dt8[5] = (byte) (startMinute);
        // An end hour of 0 is sent as 24, so a window from 22:00 to 0:00 is encoded with end hour
        // 24 and not as ending before its start.
        dt8[6] = (byte) (endHour == 0 ? 24 : endHour);
        dt8[7] = (byte) (endMinute);
        try {
            mBluetoothLeService.writeData(dt8);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setSitRemind(int WarnCycle, int startHour, int startMinute, int endHour, int endMinute) {
        LOGGER.method("setSitRemind").debug("startHour", startHour);
        // Same eight-byte layout as setMedicineRemind under command 10: enable flag, cycle, start
        // hour and minute, end hour (0 becomes 24) and end minute.
        byte[] dt7 = {10, 0x06, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00};
        dt7[2] = (byte) (WarnCycle != 0 ? 1 : 0);
        dt7[3] = (byte) (WarnCycle);
        dt7[4] = (byte) (startHour);
        dt7[5] = (byte) (startMinute);
        dt7[6] = (byte) (endHour == 0 ? 24 : endHour);
        dt7[7] = (byte) (endMinute);
        try {
            mBluetoothLeService.writeData(dt7);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setupChat() {
        LOGGER.method("setUpChat").debug(TAG, "setupChat()");
        // Initialize the BluetoothChatService to perform bluetooth connections
        mChatService = new BluetoothChatService(this, mHandler);
    }


    public ServiceConnection mServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName componentName, IBinder service) {
            // Once bound, the service is initialized; a failed initialization finishes the
            // activity, and syncOnBackGround is called after the check.
            mBluetoothLeService = ((BluetoothLeService.LocalBinder) service).getService();
            if (!mBluetoothLeService.initialize()) {
                Log.e(TAG, "Unable to initialize Bluetooth");
                finish();
            }
            syncOnBackGround();
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            mBluetoothLeService = null;
        }

    };

    private final PhoneStateListener listener = new PhoneStateListener() {

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            super.onCallStateChanged(state, incomingNumber);
            // Only RINGING is handled; the number is sent only while the BLE service is bound and
            // connected and the incoming-call preference is on.
            switch (state) {
                case TelephonyManager.CALL_STATE_RINGING:
                    //向手环发送来电号码
                    if (mBluetoothLeService != null) {
                        if (mBluetoothLeService.isConnected()) {
                            if (PreferenceUtils.getPreferIsTelIncomeOpen(BleParentActivity.this)) {

                                showTipCalling(incomingNumber);
                            }
                        }
                    }
                    break;
            }
        }
    };

    /**
     * Called 3 seconds after a GATT connect broadcast.
     */
    public abstract void syncWristData();

    /**
     * Called on a GATT disconnect broadcast.
     */
    public abstract void stopSyncData();

    /**
     * Called each time the BLE service binding connects, after initialize.
     */
    public abstract void syncOnBackGround();


    /**
     * Handles GATT events and incoming SMS
     */
    private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Dispatches on the broadcast action; each GATT action from BluetoothLeService maps to
            // one branch.
            final String action = intent.getAction();
            System.out.println("action = " + action);
            if ("com.ble.activity.ACTION_GATT_CONNECTED".equals(action)) {
                // The Handler is created on the thread running onReceive, the main thread for this
                // registration, so syncWristData and the delegate update run there after 3000 ms.
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        syncWristData();
                        if (mConnectWristDelegate != null) {
                            mConnectWristDelegate.changeConnectedState("已连接");
                        }
                    }
                }, 3000);
            } else if ("com.ble.activity.ACTION_GATT_DISCONNECTED".equals(action)) {
                stopSyncData();
                if (mConnectWristDelegate != null) {
                    mConnectWristDelegate.changeConnectedState("已断开");
                }
            } else if ("com.ble.activity.ACTION_GATT_SERVICES_DISCOVERED".equals(action)) {
                Log.i(TAG, "bluetooth is discovered!");
                try {
                    // Notifications are enabled before the services are logged; any exception,
                    // such as from a null service, is only printed.
                    mBluetoothLeService.EnableNotify(true);
                    displayGattServices(mBluetoothLeService.getSupportedGattServices());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if ("com.ble.activity.ACTION_RSSI_REFRESH".equals(action)) {
                LOGGER.method("mGattUpdateReceiver").debug("onReceive", Integer.toString(intent.getIntExtra("RSSI", 0)));
            } else if ("com.ble.activity.ACTION_DATA_AVAILABLE".equals(action)) {
                // The payload goes to the same decoder as chat-service reads, but without the
                // one-second throttle that mHandler applies.
                DecodeData(intent.getByteArrayExtra("com.ble.activity.EXTRA_DATA"));
            } else if ("com.ble.activity.DEVICE_DOES_NOT_SUPPORT_UART".equals(action)) {
                LOGGER.method("mGattUpdateReceiver").debug("onReceive", action);
                // Nothing in this class sets the flag back to true.
                isDeviceSupport = false;
                mBluetoothLeService.disconnect();
            } else if ("android.provider.Telephony.SMS_RECEIVED".equals(action)) {
                Log.d(TAG, "sms received!");
                Bundle bundle = intent.getExtras();
                if (bundle != null) {
                    if (PreferenceUtils.getPreferIsMSGIncomeOpen(BleParentActivity.this)) {
                        // Only the first PDU's originating address is sent to the device; the
                        // message text is not forwarded.
                        Object[] pdus = (Object[]) bundle.get("pdus");
                        SmsMessage[] messages = new SmsMessage[pdus.length];
                        for (int i = 0; i < pdus.length; i++) {
                            messages[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);
                        }
                        if (messages.length > 0) {
                            String msgAddress = messages[0].getOriginatingAddress();
                            // Every "+86" in the address is removed, so "+86123" goes out as
                            // "123".
                            if (msgAddress.contains("+86")) {
                                msgAddress = msgAddress.replace("+86", "").trim();
                            }
                            showTipMessage(msgAddress);
                            LOGGER.method("onReceive").debug(ByteUtils.bytesToHexString(ByteUtils.stringToBytes(msgAddress)));
                        }
                    }
                }
            }
        }
    };

    /**
     * 处理 BluetoothChatService 发来的状态和数据消息
     */
     private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case BluetoothChatService.MESSAGE_STATE_CHANGE: // 连接状态变化
                    switch (msg.arg1) {
                        case BluetoothChatService.STATE_CONNECTED:
                            LOGGER.method("handleMessage").debug("STATE_CONNECTED");
                            // On connect, sends the profile packet that getDataFromDevice builds
                            // from 170 and 30.
                            sendCMDMessage(getDataFromDevice(170, 30));
                            break;
                        case BluetoothChatService.STATE_CONNECTING:
                            LOGGER.method("handleMessage").debug("STATE_CONNECTING");
                            break;
                        // LISTEN and NONE share one log line.
                        case BluetoothChatService.STATE_LISTEN:
                        case BluetoothChatService.STATE_NONE:
                            LOGGER.method("handleMessage").debug("STATE_NONE");
                            break;
                    }
                    break;
                case BluetoothChatService.MESSAGE_READ: // 收到数据

                    // Reads arriving within SYNC_INTERVAL of the last decoded one are dropped, not
                    // queued; mSyncTime is updated only after a decode.
                    if ((System.currentTimeMillis() - mSyncTime) > SYNC_INTERVAL) {
                        byte[] readBuf = (byte[]) msg.obj;
                        // msg.arg1 is the count of valid bytes in msg.obj, so only that prefix is
                        // copied for decoding.
                        byte[] out_bytes = new byte[msg.arg1];
                        if (out_bytes != null) {
                            for (int i = 0; i < out_bytes.length; i++) {
                                out_bytes[i] = readBuf[i];
                            }
                        }
                        LOGGER.method("handleMessage").debug(ByteUtils.byteArrayToInt(out_bytes));
                        DecodeData(out_bytes);
                        mSyncTime = System.currentTimeMillis();
                    }
                    break;

            }
        }
    };


    /**
     * Empty callbacks that DecodeData invokes; subclasses override only the ones they need.
     */
    public void OnWeightData(double Weight) {

    }

    public void OnTodayData(int Step, float dst, int Calory, int activetime) {

    }

    /**
     * startTime is null when the built date string fails to parse.
     */
    public void OnDayData(Date startTime, int Step, float dst, int Calory, int active_time) {
    }

    public void OnHeartRateData(int value) {

    }

    /**
     * Receives the high and low bytes of the two-byte version.
     */
    public void OnVersion(int Major, int Minor) {

    }

    /**
     * light_time gets the sum of the enter and spindles durations; totalTime and SleepStartTime
     * are times of day parsed on their own.
     */
    public void OnSleepData(Date startTime, int light_time, int deep_time, int rem_time, int wakeup_time,
                            int wakeup_count, Date totalTime, Date SleepStartTime) {

    }

    /**
     * Called for command 3; DecodeData then returns 0.
     */
    public void OnSportsDataFinish() {

    }

    /**
     * 打印已发现的 GATT 服务及其特征
     */
    private void displayGattServices(List<BluetoothGattService> gattServices) {
        // Only logs each service and characteristic UUID; nothing is kept after the loop.
        if (gattServices == null)
            return;
        String uuid = "";

        // Loops through available GATT Services.
        for (BluetoothGattService gattService : gattServices) {
            uuid = gattService.getUuid().toString();
            Log.i(TAG, "service:" + uuid);
            List<BluetoothGattCharacteristic> gattCharacteristics =
                    gattService.getCharacteristics();
            ArrayList<BluetoothGattCharacteristic> charas =
                    new ArrayList<>();

            // Loops through available Characteristics.
            for (BluetoothGattCharacteristic gattCharacteristic : gattCharacteristics) {
                charas.add(gattCharacteristic);
                uuid = gattCharacteristic.getUuid().toString();
                Log.i(TAG, "characteristic:" + uuid);
            }

        }
    }

    private void sendCMDMessage(String message) {
        // The message is dropped without notice when the chat service is missing or not connected,
        // and empty strings are skipped; otherwise the hex text is converted to bytes and written.
        if (mChatService != null) {
            if (mChatService.getState() != BluetoothChatService.STATE_CONNECTED) {
                return;
            }
            if (message.length() > 0) {
                byte[] send = ByteUtils.hexStringToByteArray(message);
                mChatService.write(send);
            }
        }
    }


    /***
     * 数据发送组装方法
     *
     * @return 返回给设备发送的指令
     */
    private String getDataFromDevice(int height, int age) {
        // Builds the body from the fixed 010101, height and age as two hex digits each, then 01.
        // For 170 and 30 the body is 010101aa1e01, and the output is FE, then the body, then
        // whatever getBCC returns for the body's bytes.
        StringBuffer sb = new StringBuffer();
        sb.append("01");
        sb.append("01");
        sb.append("01");
        // Values 0 to 15 give a single hex digit, so a 0 is prefixed to keep two digits per byte;
        // each value must stay at or below 255 to remain two digits.
        if (height > 15) {
            sb.append(Integer.toHexString(height)); // 身高
        } else {
            sb.append("0" + Integer.toHexString(height)); // 身高
        }

        if (age > 15) {
            sb.append(Integer.toHexString(age)); // 年龄
        } else {
            sb.append("0" + Integer.toHexString(age)); // 年龄
        }
        sb.append("01");
        LOGGER.method("getDataFromDevice").debug("test", "指令：" + sb.toString());
        String bcc = ByteUtils.getBCC(ByteUtils.hexStringToByteArray(sb.toString()));
        String out = "FE" + sb.toString() + bcc;
        LOGGER.method("getDataFromDevice").debug("test", "写入指令：" + out);
        LOGGER.method("getDataFromDevice").debug("test", "=================================================");
        return out;
    }


    private static IntentFilter makeGattUpdateIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();


        intentFilter.addAction("com.ble.activity.ACTION_GATT_SERVICES_DISCOVERED");

        intentFilter.addAction("com.ble.activity.ACTION_GATT_CONNECTED");
        intentFilter.addAction("com.ble.activity.ACTION_GATT_DISCONNECTED");
        intentFilter.addAction("com.ble.activity.ACTION_DATA_AVAILABLE");
        intentFilter.addAction("com.ble.activity.ACTION_RSSI_REFRESH");
        intentFilter.addAction("com.ble.activity.DEVICE_DOES_NOT_SUPPORT_UART");
        // PHONE_STATE reaches onReceive but matches no branch there; incoming calls are handled
        // through the PhoneStateListener instead.
        intentFilter.addAction("android.intent.action.PHONE_STATE");
        intentFilter.addAction("android.provider.Telephony.SMS_RECEIVED");

        return intentFilter;
    }

    private short convertNegativeByteToPositiveShort(byte octet) {
        // Widens a signed byte to 0..255; non-negative bytes pass unchanged.
        return (octet < 0 ? (short) (octet & HIDE_MSB_8BITS_OUT_OF_16BITS) : (short) octet);
    }

    private int DecodeData(byte[] datas) {

        // Returns 1 for today's totals, 2 for a day record or heart rate, 3 for the version, 4 for
        // sleep, 5 for weight, and 0 for empty, short or unknown packets; each branch checks its
        // own minimum length first.
        if (datas.length < 1)
            return 0;

        switch (datas[0]) {
            case CMD_TYPE_UPDATE_CURRENT:
                if (datas.length < 15)
                    return 0;

                if ((datas != null) && datas.length > 0) {
                    // Old-format fields are little-endian 16-bit pairs: bytes 0x10 and 0x27 give
                    // 16 + 39*256 = 10000 steps. Distance is stored in hundredths, so 1234 becomes
                    // 12.34.
                    int Step = convertNegativeByteToPositiveShort(datas[1]) + convertNegativeByteToPositiveShort(datas[2]) * 256;
                    float dst = (float) (convertNegativeByteToPositiveShort(datas[3]) + convertNegativeByteToPositiveShort(datas[4]) * 256) / 100;
                    int Calory = convertNegativeByteToPositiveShort(datas[5]) + convertNegativeByteToPositiveShort(datas[6]) * 256;
                    int temp1 = convertNegativeByteToPositiveShort(datas[7]) + convertNegativeByteToPositiveShort(datas[8]) * 256;

                    // Active time is derived, not read: steps divided by 90, so 10000 steps give
                    // 111.
                    int activetime = Step / 90;
                    int current_hr = convertNegativeByteToPositiveShort(datas[9]);
                    int hight_hr = convertNegativeByteToPositiveShort(datas[10]);
                    int low_hr = convertNegativeByteToPositiveShort(datas[11]);
                    OnTodayData(Step, dst, Calory, activetime);
                    return 1;
                }
                break;
            case CMD_TYPE_SEND_SLEEP:
                if (datas.length < 19)
                    return 0;

                if ((datas != null) && datas.length > 0) {
                    // The year is little-endian in bytes 1 and 2, the six counts are little-endian
                    // pairs, and the start time is one hour byte and one minute byte.
                    int sleepYear = convertNegativeByteToPositiveShort(datas[1]) + convertNegativeByteToPositiveShort(datas[2]) * 256;
                    int sleepMonth = convertNegativeByteToPositiveShort(datas[3]);
                    int sleepDay = convertNegativeByteToPositiveShort(datas[4]);
                    int sleep_enter_time = convertNegativeByteToPositiveShort(datas[5]) + convertNegativeByteToPositiveShort(datas[6]) * 256;
                    int sleep_spindles_time = convertNegativeByteToPositiveShort(datas[7]) + convertNegativeByteToPositiveShort(datas[8]) * 256;
                    int sleep_deep_time = convertNegativeByteToPositiveShort(datas[9]) + convertNegativeByteToPositiveShort(datas[10]) * 256;
                    int sleep_rem_time = convertNegativeByteToPositiveShort(datas[11]) + convertNegativeByteToPositiveShort(datas[12]) * 256;
                    int sleep_wakeup_time = convertNegativeByteToPositiveShort(datas[13]) + convertNegativeByteToPositiveShort(datas[14]) * 256;
                    int sleep_wakeup_count = convertNegativeByteToPositiveShort(datas[15]) + convertNegativeByteToPositiveShort(datas[16]) * 256;
                    int sleep_start_hour = convertNegativeByteToPositiveShort(datas[17]);
                    int sleep_start_minute = convertNegativeByteToPositiveShort(datas[18]);
                    // The five durations are summed and split into hours and minutes; 455 gives 7
                    // and 35, which is parsed as 7:35:00.
                    int s_hour = (sleep_enter_time + sleep_spindles_time + sleep_deep_time + sleep_rem_time + sleep_wakeup_time) / 60;
                    int s_minute = (sleep_enter_time + sleep_spindles_time + sleep_deep_time + sleep_rem_time + sleep_wakeup_time) % 60;
                    //添加睡眠数据
                    String strTime = String.valueOf(sleepYear) + "-" + String.valueOf(sleepMonth) + "-" + String.valueOf(sleepDay);
                    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
                    ParsePosition posa = new ParsePosition(0);
                    Date dtTime = formatter.parse(strTime, posa);
                    String strTime1 = String.valueOf(s_hour) + ":" + String.valueOf(s_minute) + ":" + "00";
                    SimpleDateFormat formatter1 = new SimpleDateFormat("HH:mm:ss");
                    ParsePosition posb = new ParsePosition(0);
                    Date dtTotal = formatter1.parse(strTime1, posb);

                    strTime = String.valueOf(sleep_start_hour) + ":" + String.valueOf(sleep_start_minute) + ":" + "00";
                    SimpleDateFormat formatter2 = new SimpleDateFormat("HH:mm:ss");
                    ParsePosition pasc = new ParsePosition(0);
                    Date dtStart = formatter2.parse(strTime, pasc);
                    // A year of 0 skips the callback but still returns 4.
                    if (sleepYear != 0) {
                        OnSleepData(dtTime, sleep_enter_time + sleep_spindles_time, sleep_deep_time, sleep_rem_time, sleep_wakeup_time, sleep_wakeup_count,
                                dtTotal, dtStart);
                    }
                    return 4;
                }
                break;

            case CMD_TYPE_UPDATE_DAY_V2:
                if (datas.length < 16)
                    return 0;
                // The V2 record is big-endian with 3-byte fields: bytes 5 to 7 of 0x00, 0x27, 0x10
                // give 10000 steps. Distance in bytes 8 to 10 is in hundredths, and calories sit
                // in bytes 11 to 13.
                int step = convertNegativeByteToPositiveShort(datas[7]) + convertNegativeByteToPositiveShort(datas[6]) * 256 + convertNegativeByteToPositiveShort(datas[5]) * 256 * 256;
                float dst = (float) (convertNegativeByteToPositiveShort(datas[10]) + convertNegativeByteToPositiveShort(datas[9]) * 256 + convertNegativeByteToPositiveShort(datas[8]) * 256 * 256) / 100;
                int calories = convertNegativeByteToPositiveShort(datas[13]) + convertNegativeByteToPositiveShort(datas[12]) * 256 + convertNegativeByteToPositiveShort(datas[11]) * 256 * 256;
                // Byte 2 is a two-digit year offset from 2000, the same form getSportsData_V2
                // sends.
                int year = convertNegativeByteToPositiveShort(datas[2]) + 2000;
                int month = convertNegativeByteToPositiveShort(datas[3]);
                int day = convertNegativeByteToPositiveShort(datas[4]);
                int activetime = 0;
                try{activetime = (step) / 90;}catch (Exception e){LOGGER.method("DecodeDatas").debug("datas length < 15");}

                //添加历史数据
                String str = String.valueOf(year) + "-" + String.valueOf(month) + "-" + String.valueOf(day);
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
                ParsePosition pos = new ParsePosition(0);
                Date strtodate = formatter.parse(str, pos);
                OnDayData(strtodate, step, dst, calories, activetime);
                return 2;
            case CMD_TYPE_UPDATE_HeartRate_V2:
                if (datas.length < 3)
                    return 0;
                // Heart rate is the single unsigned byte 2; byte 1 is not read.
                int heartRate = convertNegativeByteToPositiveShort(datas[2]);
                LOGGER.method("heartRate---").debug(heartRate);
                OnHeartRateData(heartRate);
                return 2;
            case CMD_TYPE_UPDATE_DAY:
                if (datas.length < 15)
                    return 0;

                if ((datas != null) && datas.length > 0) {
                    step = convertNegativeByteToPositiveShort(datas[1]) + convertNegativeByteToPositiveShort(datas[2]) * 256;
                    dst = (float) (convertNegativeByteToPositiveShort(datas[3]) + convertNegativeByteToPositiveShort(datas[4]) * 256) / 100;
                    calories = convertNegativeByteToPositiveShort(datas[5]) + convertNegativeByteToPositiveShort(datas[6]) * 256;
                    int temp1 = convertNegativeByteToPositiveShort(datas[7]) + convertNegativeByteToPositiveShort(datas[8]) * 256;
                    // Unlike the V2 record, the date here carries a full little-endian year in
                    // bytes 9 and 10.
                    year = convertNegativeByteToPositiveShort(datas[9]) + convertNegativeByteToPositiveShort(datas[10]) * 256;
                    month = convertNegativeByteToPositiveShort(datas[11]);
                    day = convertNegativeByteToPositiveShort(datas[12]);
                    activetime = (step) / 90;
                    //添加历史数据
                    str = String.valueOf(year) + "-" + String.valueOf(month) + "-" + String.valueOf(day);
                    formatter = new SimpleDateFormat("yyyy-MM-dd");
                    pos = new ParsePosition(0);
                    strtodate = formatter.parse(str, pos);
                    OnDayData(strtodate, step, dst, calories, activetime);
                    return 2;
                }
                break;
            case CMD_TYPE_WEIGHT:
            case CMD_TYPE_WEIGHT_FAT:
                if (datas.length < 6)
                    return 0;

                if ((datas != null) && datas.length > 0) {
                    double weight_tmp = 0;
                    byte[] data_weight = new byte[2];

                    // Bytes 4 and 5 are combined by ByteUtils.byteArrayToInt and scaled by 0.1, so
                    // a raw 655 reports 65.5.
                    data_weight[0] = datas[4];
                    data_weight[1] = datas[5];
                    weight_tmp = ByteUtils.byteArrayToInt(data_weight);

                    double weight = weight_tmp * 0.1;
                    LOGGER.method("Decode").debug(weight);
                    OnWeightData(weight);
                    return 5;
                }
                break;
            // Notifies completion but breaks out of the switch, so the method returns 0.
            case CMD_TYPE_SYNC_FINISH: {
                OnSportsDataFinish();
                break;
            }
            case CMD_TYPE_SEND_VERSION:
                if (datas.length < 3)
                    return 0;
                // Little-endian version: bytes 5 and 1 give 261, which is reported as 1 and 5 (261
                // / 256 and 261 % 256).
                short ver = (short) (convertNegativeByteToPositiveShort(datas[1]) + convertNegativeByteToPositiveShort(datas[2]) * 256);
                String v1 = String.valueOf(ver / 256);
                String v2 = String.valueOf(ver % 256);
                if (v2.length() == 1) {
                    v2 = v1 + ".0" + v2;
                } else {
                    v2 = v1 + "." + v2;
                }
                OnVersion(ver / 256, ver % 256);
                return 3;


        }
        // Reached by unknown commands, by the sync-finish command, and by any branch that breaks.
        return 0;

    }

}
