/*
 * Drives the device-binding screen under Robolectric against a backend started before each test
 * and stopped after it. Each test logs in, builds the screen, and then does one of two things. It
 * may type or scan a device ID into a bind dialog and check the user record the server returns
 * through ServerRecords. Or it fakes a BLE wristband: connect() answers the screen's LE scan and
 * offers a UART service, and notify() pushes byte frames through the GATT callback, after which
 * the test checks written bytes, uploaded motion and the health summary. The last tests check that
 * the screen registers its SMS receiver once and drops its call listener on destroy.
 */
package cn.syritra.controller;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TimePicker;

import com.alibaba.fastjson.JSONObject;
import com.google.zxing.CaptureActivity;
import com.tallera.isportslibs.BluetoothLeService;
import com.tallera.isportslibs.SampleGattAttributes;

import org.joda.time.DateTime;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.time.Duration;

import cn.syritra.Backend;
import cn.syritra.R;
import cn.syritra.ServerRecords;
import cn.syritra.service.MotionService;

import static cn.syritra.LoggedInTest.row;
import static cn.syritra.controller.MotionActivityTest.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Binding a wristband or blood-pressure meter, and syncing a bound wristband over BLE. */
@RunWith(RobolectricTestRunner.class)
public class BindDevicesActivityTest {

	/**
	 * MAC address of the fake band. Scanning "aabbccddeeff" must end up as this upper-case,
	 * colon-separated form, and openWithBand binds this same value on the server.
	 */
	private static final String BAND = "AA:BB:CC:DD:EE:FF";

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Taken from the application's BluetoothManager, so the shadow adapter set up in phoneWithBle
	 * is the one the screen uses.
	 */
	private final BluetoothAdapter adapter = ((BluetoothManager) app.getSystemService("bluetooth")).getAdapter();
	private Backend backend;

	/**
	 * Makes the emulated phone report BLE support, grants scan and connect permissions and turns
	 * the adapter on. It then hands a real BluetoothLeService binder to any bindService call for
	 * that component, so the screen's service connection receives a working service.
	 */
	@Before
	public void phoneWithBle() throws Exception {
		backend = Backend.start();
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
		shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
		shadowOf(adapter).setEnabled(true);
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BluetoothLeService.class),
				Robolectric.buildService(BluetoothLeService.class).create().get().onBind(null));
	}

	@After
	public void stopServer() {
		backend.stop();
	}

	/**
	 * The scanner is started for a result. The bind screen is stopped while the scanner runs and
	 * restarted once the result is delivered, as happens when a real scanner activity covers it.
	 */
	@Test
	public void scannedWristbandIdIsBoundOnTheServer() throws Exception {
		ActivityController<BindDevicesActivity_> screen = Robolectric.buildActivity(BindDevicesActivity_.class);
		BindDevicesActivity_ bind = open(screen);
		AlertDialog dialog = dialogOf(bind, R.id.bind_fittings_sansui);
		dialog.findViewById(R.id.bind_fitting_sweep).performClick();
		Intent scan = shadowOf(bind).getNextStartedActivityForResult().intent;
		// Saving state before stop follows the order Android uses when another activity covers
		// this one.
		screen.pause().saveInstanceState(new Bundle()).stop();
		CaptureActivity scanner = Robolectric.buildActivity(CaptureActivity.class, scan).setup().get();
		((EditText) scanner.findViewById(android.R.id.edit)).setText("aabbccddeeff");
		scanner.findViewById(android.R.id.button1).performClick();
		// The result is handed over by hand because the two activities are built separately and
		// are not linked by Robolectric.
		shadowOf(bind).receiveResult(scan, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
		screen.restart().resume();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the first refresh
		// The dialog opened before the scan is still the one showing, so confirming it binds the
		// scanned ID.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Backend.idleUntil(() -> "绑定智能手环成功".equals(ShadowToast.getTextOfLatestToast()));

		// The screen shows the formatted BAND, not the raw "aabbccddeeff". The server record and
		// the local preference must both hold version W2 for a band bound this way.
		assertEquals(BAND, text(bind.getWindow().getDecorView(), R.id.setting_version_info));
		JSONObject user = ServerRecords.of(backend).getJSONObject("userInfo");
		assertEquals(BAND, user.getString("wristbandId"));
		assertEquals("W2", user.getString("wristBandVersion"));
		assertEquals("W2", cn.syritra.util.PreferenceUtils.getPreferWristVersion(bind));
	}

	@Test
	public void theScreenSurvivesBeingRecreated() throws Exception {
		ActivityController<BindDevicesActivity_> screen = Robolectric.buildActivity(BindDevicesActivity_.class);
		open(screen);
		// Recreating right after opening must not fail, and the rebuilt screen must still show the
		// unbound text because nothing was bound.
		screen.recreate();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("未绑定", text(screen.get().getWindow().getDecorView(), R.id.setting_version_info));
	}

	@Test
	public void wristbandIdOfTheWrongLengthIsRefused() throws Exception {
		// Ten hex characters, two short of a MAC's twelve, must be refused with a toast. The
		// user's wristbandId on the server therefore stays empty.
		confirm(dialogOf(open(Robolectric.buildActivity(BindDevicesActivity_.class)), R.id.bind_fittings_sansui),
				R.id.bind_fittings_id, "AABBCCDDEE");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("请输入正确的设备ID", ShadowToast.getTextOfLatestToast());
		assertEquals("", ServerRecords.of(backend).getJSONObject("userInfo").getString("wristbandId"));
	}

	@Test
	public void bloodPressureMeterIsBoundOnTheServer() throws Exception {
		BindDevicesActivity_ bind = open(Robolectric.buildActivity(BindDevicesActivity_.class));
		// The blood-pressure dialog's input field is bind_weight_id. The typed ID must reach both
		// the screen and bloodPressureMonitorId on the server.
		confirm(dialogOf(bind, R.id.bind_blood_pressure), R.id.bind_weight_id, "BP-2001");
		Backend.idleUntil(() -> "绑定血压计成功".equals(ShadowToast.getTextOfLatestToast()));

		assertEquals("BP-2001", text(bind.getWindow().getDecorView(), R.id.blood_pressure_info));
		assertEquals("BP-2001", ServerRecords.of(backend).getJSONObject("userInfo").getString("bloodPressureMonitorId"));
	}

	@Test
	public void boundWristbandConnectsSyncsTodayAndUploadsIt() throws Exception {
		BindDevicesActivity_ bind = openWithBand("W1");
		BluetoothGatt gatt = connect();
		assertEquals("已连接", text(bind.getWindow().getDecorView(), R.id.textview_fits_connect_state));
		// Once connected, the screen writes a single byte to the band before any frame arrives.
		assertArrayEquals(new byte[]{21}, shadowOf(gatt).getLatestWrittenBytes());

		// a heart rate of 72; today: 5000 steps, 3.50 km, 200 kcal; then "finished"
		notify(gatt, 4, 0, 72);
		// Multi-byte values here are little-endian: 0x88, 0x13 is 0x1388 = 5000 steps, 0x5e, 0x01
		// is 0x015e = 350 hundredths of a km = 3.50 km, and 0xc8 is 200 kcal.
		notify(gatt, 51, 0x88, 0x13, 0x5e, 0x01, 0xc8, 0, 0, 0, 70, 120, 60, 0, 0, 0);
		notify(gatt, 3);
		// The upload happens asynchronously, so the test waits until the server's motionInfo holds
		// exactly one day.
		Backend.idleUntil(() -> ServerRecords.of(backend).getJSONArray("motionInfo").size() == 1);

		JSONObject day = ServerRecords.of(backend).getJSONArray("motionInfo").getJSONObject(0);
		assertEquals("Wrist", day.getString("sportsType"));
		assertEquals(5000, day.getIntValue("step"));
		assertEquals(3.5, day.getDoubleValue("distance"), 1e-6);
		// The local record for today is marked uploaded (1) after the server accepted it.
		assertEquals(1, new MotionService(app).getMotionDataByDay(DateTime.now()).get(0).getIsUpLoad());
		ListView summary = (ListView) Robolectric.buildActivity(HealthManageActivity_.class).setup().get()
				.findViewById(R.id.healthy_manage_motion_list);
		// Rows load asynchronously. Row index 5 is the heart-rate row, and it must show the 72
		// from the first frame.
		Backend.idleUntil(() -> summary.getAdapter().getCount() > 5);
		assertTrue(row(summary, 5), row(summary, 5).matches("心率\\|.*\\|72 bmp\\|"));
	}

	@Test
	public void sitReminderIsSentToTheConnectedBandWithoutAnotherConnect() throws Exception {
		BindDevicesActivity_ bind = openWithBand("W2");
		BluetoothGatt gatt = connect();
		// Ten idle seconds let any timed work after the connection settle before the reminder is
		// set.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		bind.findViewById(R.id.sit_tip_layout).performClick();
		Intent remind = shadowOf(bind).getNextStartedActivityForResult().intent;
		RemindSettingActivity_ setting = Robolectric.buildActivity(RemindSettingActivity_.class, remind).setup().get();
		((Spinner) setting.findViewById(R.id.select_interval)).setSelection(2);
		((TimePicker) setting.findViewById(R.id.start_time_picker)).setCurrentHour(9);
		((TimePicker) setting.findViewById(R.id.end_time_picker)).setCurrentHour(18);
		setting.findViewById(R.id.remind_sure).performClick();
		shadowOf(bind).receiveResult(remind, shadowOf(setting).getResultCode(), shadowOf(setting).getResultIntent());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

		// The trailing 9, 0, 18, 0 carry the chosen start and end hours with zero minutes. The 2
		// before them matches the two-hour interval in the text.
		assertArrayEquals(new byte[]{10, 6, 1, 2, 9, 0, 18, 0}, shadowOf(gatt).getLatestWrittenBytes());
		assertEquals("09:00到18:00,每2小时提醒一次", text(bind.getWindow().getDecorView(), R.id.sit_info));
		// A dialog still showing here would mean the screen asked to connect again even though the
		// band was already connected.
		assertFalse("connect prompt after the reminder", ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void textReachesTheScreenOnceAfterReturningToIt() throws Exception {
		ActivityController<BindDevicesActivity_> screen = Robolectric.buildActivity(BindDevicesActivity_.class);
		open(screen);
		// A full pause, stop, restart and resume cycle must not register the SMS receiver a second
		// time, so exactly one receiver matches SMS_RECEIVED.
		screen.pause().stop().restart().resume();
		assertEquals(1, shadowOf(app).getReceiversForIntent(new Intent("android.provider.Telephony.SMS_RECEIVED")).size());
	}

	@Test
	public void closedScreenNoLongerListensForCalls() throws Exception {
		ActivityController<BindDevicesActivity_> screen = Robolectric.buildActivity(BindDevicesActivity_.class);
		TelephonyManager phone = (TelephonyManager) open(screen).getSystemService(Context.TELEPHONY_SERVICE);
		screen.pause().stop().destroy();
		// getListenersForFlags is not public on the shadow, so it is reached by reflection. An
		// empty result means no call-state listener outlived the destroyed screen.
		Method listeners = ShadowTelephonyManager.class.getDeclaredMethod("getListenersForFlags", int.class);
		listeners.setAccessible(true);
		assertFalse(((Iterable<?>) listeners.invoke(shadowOf(phone), PhoneStateListener.LISTEN_CALL_STATE)).iterator().hasNext());
	}

	/** Binds the band on the server, logs in (which stores the binding) and opens the screen. */
	private BindDevicesActivity_ openWithBand(String version) throws Exception {
		// The binding is posted straight to the server as demo01, before the app logs in, so the
		// login in open() picks it up.
		ServerRecords.post(backend, "demo01", "user/v1/upWristbandId.do", "wristbandId=" + BAND + "&wristbandVersion=" + version);
		return open(Robolectric.buildActivity(BindDevicesActivity_.class));
	}

	/**
	 * backend.logIn runs before setup(), so the screen is created after the login.
	 */
	private BindDevicesActivity_ open(ActivityController<BindDevicesActivity_> screen) throws Exception {
		backend.logIn();
		return screen.setup().get();
	}

	/**
	 * Clicking a row opens its bind dialog, and the latest alert dialog is taken to be that one.
	 */
	private static AlertDialog dialogOf(BindDevicesActivity_ bind, int row) {
		bind.findViewById(row).performClick();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static void confirm(AlertDialog dialog, int field, String id) {
		((EditText) dialog.findViewById(field)).setText(id);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	/** The band answers the scan started a second after the screen opens, connects and offers its UART service. */
	private BluetoothGatt connect() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		BluetoothDevice band = adapter.getRemoteDevice(BAND);
		// getSingleLeScanCallback expects exactly one active scan. Reporting the band through it
		// at -60 dBm makes the screen connect.
		shadowOf(adapter).getSingleLeScanCallback().onLeScan(band, -60, new byte[0]);
		shadowOf(Looper.getMainLooper()).idle();
		// The screen's connect call is the first GATT recorded on the device.
		BluetoothGatt gatt = shadowOf(band).getBluetoothGatts().get(0);
		BluetoothGattService uart = new BluetoothGattService(SampleGattAttributes.UART_SERVICE, 0);
		uart.addCharacteristic(new BluetoothGattCharacteristic(SampleGattAttributes.UART_WRITE,
				BluetoothGattCharacteristic.PROPERTY_WRITE, 0));
		uart.addCharacteristic(new BluetoothGattCharacteristic(SampleGattAttributes.UART_NOTIFY,
				BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0));
		// The UART service must be discoverable before the connection is announced, because
		// service discovery follows the connect.
		shadowOf(gatt).addDiscoverableService(uart);
		shadowOf(gatt).notifyConnection(BAND);
		// Three idle seconds cover the discovery and the writes the screen makes after connecting.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		return gatt;
	}

	/**
	 * Each int keeps only its low eight bits, so values from 128 to 255, such as 0x88, become
	 * negative bytes with the same bit pattern.
	 */
	private static void notify(BluetoothGatt gatt, int... frame) {
		byte[] value = new byte[frame.length];
		for (int i = 0; i < frame.length; i++) {
			value[i] = (byte) frame[i];
		}
		BluetoothGattCharacteristic c = gatt.getService(SampleGattAttributes.UART_SERVICE)
				.getCharacteristic(SampleGattAttributes.UART_NOTIFY);
		c.setValue(value);
		// Delivers the frame as a change on UART_NOTIFY, then idles so the screen handles it
		// before the next frame arrives.
		shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, c);
		shadowOf(Looper.getMainLooper()).idle();
	}
}
