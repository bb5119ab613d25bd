/*
 * Checks the profile screen and the screens it opens against the backend. openProfile seeds an
 * out-of-date cached profile, reaches the profile through the main screen's More tab head icon,
 * and waits until the server's name replaces the cached one. Screens started for a result are
 * built from the profile's next started intent, and returnResult feeds their result back as the
 * system would. Changes are saved when the profile is destroyed, so leaveAsWoman and the avatar
 * test destroy the controller and wait for the outcome. serverProfile reads the user back from the
 * server over HTTP with the stored token.
 */
package cn.syritra.controller;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import cn.syritra.Backend;
import cn.syritra.LoggedInTest;
import cn.syritra.R;
import cn.syritra.http.IHealthClient;
import cn.syritra.util.PreferenceUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The profile screen and the screens it opens, against the backend's replacement. */
public class PersonSettingActivityTest extends LoggedInTest {

	/**
	 * Application context used by the preference reads and the file writes.
	 */
	private final Context app = RuntimeEnvironment.getApplication();
	/**
	 * The main screen is kept so the avatar test can check its head icon after the profile closes.
	 */
	private IHealthActivity main;
	/**
	 * Controller of the profile screen, kept so tests can recreate or destroy it.
	 */
	private ActivityController<PersonSettingActivity_> profile;

	@Before
	public void openProfile() throws Exception {
		// A cached profile older than the server's: the screen shows it until its fetch arrives.
		PreferenceUtils.modifyStringValueInPreferences(app, "personalInfo", "{\"username\":\"demo01\",\"sex\":\"\"}");
		main = Robolectric.buildActivity(IHealthActivity.class).setup().get();
		main.findViewById(R.id.bottom_main_more).performClick();
		// Runs the More tab's fragment transaction now, so iv_head exists before it is tapped.
		main.getSupportFragmentManager().executePendingTransactions();
		main.findViewById(R.id.iv_head).performClick();
		profile = Robolectric.buildActivity(PersonSettingActivity_.class, shadowOf(main).getNextStartedActivity()).setup();
		// Every test starts only once the fetch has replaced the cached profile on screen.
		Backend.idleUntil(() -> "张明".equals(text(profile.get(), R.id.person_setting_name_tv)));
	}

	@Test
	public void profileShowsTheServersUserInfo() {
		assertEquals("张明", text(profile.get(), R.id.person_setting_name_tv));
		assertEquals("男", text(profile.get(), R.id.person_setting_sex_tv));
		// The mobile number is masked to its first three and last four digits: 138****0001.
		assertEquals("138****0001", text(profile.get(), R.id.person_setting_mobile_tv));
		assertEquals("110101199001011234", text(profile.get(), R.id.person_setting_bind_idno_state));
		// birthday joins year, month and day without zero-padding, so January 1 reads 1990-1-1.
		assertEquals("1990-1-1", birthday());
	}

	@Test
	public void editedNameComesBackToTheProfile() {
		tap(R.id.person_setting_name);
		ShadowActivity.IntentForResult edit = next();
		EditNameActivity_ screen = Robolectric.buildActivity(EditNameActivity_.class, edit.intent).setup().get();
		assertEquals("张明", text(screen, R.id.edit_name_et));
		// The spaces around the typed name are gone by the time it reaches the profile.
		type(screen, R.id.edit_name_et, " 张小明 ");
		screen.findViewById(R.id.edit_name_save).performClick();
		returnResult(edit, screen);
		assertEquals("张小明", text(profile.get(), R.id.person_setting_name_tv));
	}

	@Test
	public void sexSheetAndBirthdayPickerChangeTheProfile() {
		tap(R.id.person_setting_sex);
		sheet(R.id.actionsheet_sex_woman);
		assertEquals("女", text(profile.get(), R.id.person_setting_sex_tv));
		// Choosing an option also closes the sex sheet.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		tap(R.id.person_setting_age);
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		assertEquals(1990, picker.getDatePicker().getYear());
		// DatePicker months count from 0, so 0 here is January.
		assertEquals(0, picker.getDatePicker().getMonth());
		// Month 5 counted from 0 is June, so the profile shows 1992-6-9.
		picker.updateDate(1992, 5, 9);
		press(picker);
		assertEquals("1992-6-9", birthday());
	}

	@Test
	public void leavingSavesTheChangeAndKeepsTheStoredIds() throws Exception {
		leaveAsWoman();
		// After the save, sex is checked both on the server and in the cached profile, then the
		// stored ids and enterprise name are read back.
		assertEquals("女", serverProfile().getString("sex"));
		assertEquals("女", JSON.parseObject(PreferenceUtils.getPreferPersonInfo(app)).getString("sex"));
		assertEquals("110101199001011234", PreferenceUtils.getStringValue(app, "idNo", null));
		assertEquals("1", PreferenceUtils.getStringValue(app, "id", null));
		assertEquals("", PreferenceUtils.getStringValue(app, "enterprise_name", null));
	}

	@Test
	public void galleryAvatarIsUploadedOnLeavingAndThenShown() throws Exception {
		tap(R.id.person_setting_avatar);
		sheet(R.id.actionsheet_avatar_local);
		File picture = new File(app.getCacheDir(), "picked.png");
		FileOutputStream out = new FileOutputStream(picture);
		// An 800 x 600 PNG written to the cache directory serves as the picture picked from the
		// gallery.
		Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		// The picked file reaches the profile as the data Uri of an OK result for the gallery
		// request.
		shadowOf(profile.get()).receiveResult(next().intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));

		profile.pause().stop().destroy();
		// The upload runs on leaving, so the avatar URL in preferences stays empty until its reply
		// is handled.
		Backend.idleUntil(() -> !PreferenceUtils.getPreferAvatarUrl(app).isEmpty());
		String avatar = PreferenceUtils.getPreferAvatarUrl(app);
		// The URL is the base URL without the mobile API path, then upload/avatar/, and the server
		// holds the same value as photoPath.
		assertTrue(avatar, avatar.startsWith(IHealthClient.getBaseUrlWithoutMobileapi() + "upload/avatar/"));
		assertEquals(avatar, serverProfile().getString("photoPath"));
		// the More tab now shows the downloaded picture instead of the placeholder shape
		ImageView more = (ImageView) main.findViewById(R.id.iv_head);
		Backend.idleUntil(() -> more.getDrawable() instanceof BitmapDrawable);
		assertTrue(more.getDrawable() instanceof BitmapDrawable);
	}

	@Test
	public void cameraDeniedWithStorageAllowedOpensNoCamera() {
		tap(R.id.person_setting_avatar);
		sheet(R.id.actionsheet_avatar_photo);
		// Grants line up with the permissions in order: storage granted, camera denied, under
		// request code 1.
		profile.get().onRequestPermissionsResult(1, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA},
				new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
		// no capture was started, so no file was made for the camera to write into
		assertNull(ReflectionHelpers.getField(profile.get(), "image"));
	}

	@Test
	public void cameraPictureArrivesAfterTheScreenWasRecreated() throws Exception {
		// the file useCamera hands the camera to write into
		File picture = new File(app.getCacheDir(), "camera.png");
		// ReflectionHelpers sets the private image field directly, so no real camera is needed.
		ReflectionHelpers.setField(profile.get(), "image", picture);
		FileOutputStream out = new FileOutputStream(picture);
		Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		// Recreating checks that the new instance still knows the image file when the camera
		// result arrives.
		profile.recreate();
		// The camera result comes with null data, so the picture can only be read from the file.
		profile.get().onActivityResult(1, Activity.RESULT_OK, null);
		assertTrue(((ImageView) profile.get().findViewById(R.id.person_setting_avatar_iv)).getDrawable() instanceof BitmapDrawable);
	}

	@Test
	public void rejectedAvatarUploadIsAFailure() throws Exception {
		File empty = new File(app.getCacheDir(), "empty.jpg");
		empty.createNewFile();
		// await fails with an AssertionError whose message is "failed: " followed by the server's
		// reply text for the empty file.
		AssertionError failure = assertThrows(AssertionError.class, () -> await(h -> persons().postUserAvatar(empty, h)));
		assertEquals("failed: 请选择头像", failure.getMessage());
	}

	@Test
	public void profileWithoutAnAvatarIsStored() {
		// A profile with no avatar field and a null second argument is still stored, and its id
		// replaces the stored one.
		persons().saveUserInfo("{\"id\":\"7\",\"username\":\"demo01\"}", null);
		assertEquals("7", PreferenceUtils.getStringValue(app, "id", null));
	}

	@Test
	public void boundIdNumberIsStoredAndShown() throws Exception {
		// An 18-character number ending in X, which the server accepts.
		bindIdNo("11010119900101123X");
		assertEquals("11010119900101123X", PreferenceUtils.getStringValue(app, "idNo", null));
		assertEquals("11010119900101123X", text(profile.get(), R.id.person_setting_bind_idno_state));
		assertEquals("11010119900101123X", serverProfile().getString("idNo"));
	}

	@Test
	public void rejectedIdNumberShowsTheServersMessageAndKeepsTheOldOne() throws Exception {
		// bindIdNo hands back the bind screen, which stays open on rejection while the toast shows
		// the server's message.
		assertFalse(bindIdNo("12345678901234567A").isFinishing());
		assertEquals("请输入正确的身份证号", ShadowToast.getTextOfLatestToast());
		assertEquals("110101199001011234", PreferenceUtils.getStringValue(app, "idNo", null));
	}

	@Test
	public void idNumberBoundBeforeAnEditSurvivesTheSave() throws Exception {
		// The number is bound first, and the profile save that follows must keep it.
		bindIdNo("11010119900101123X");
		leaveAsWoman();
		assertEquals("11010119900101123X", PreferenceUtils.getStringValue(app, "idNo", null));
	}

	@Test
	public void changedMobileComesBackMasked() throws Exception {
		tap(R.id.person_setting_mobile);
		ShadowActivity.IntentForResult change = next();
		assertEquals(1010, change.requestCode);
		ActivityController<ChangeMobileActivity_> controller = Robolectric.buildActivity(ChangeMobileActivity_.class, change.intent).setup();
		ChangeMobileActivity_ screen = controller.get();
		type(screen, R.id.change_mobile_phone, "13900000002");
		screen.findViewById(R.id.fetch_check_code_btn).performClick();
		// Waiting for the code button to be disabled marks the code request as sent.
		Backend.idleUntil(() -> !screen.findViewById(R.id.fetch_check_code_btn).isEnabled());
		// the code the server sent to the phone
		type(screen, R.id.change_mobile_check_code, (String) ReflectionHelpers.getField(screen, "mCheckCode"));
		screen.findViewById(R.id.change_mobile_sure).performClick();
		Backend.idleUntil(screen::isFinishing);
		assertEquals("手机号修改成功", ShadowToast.getTextOfLatestToast());
		returnResult(change, screen);
		// The change screen is destroyed only after its result has been handed back.
		controller.destroy();
		// The new number is masked the same way as the old one: 139****0002.
		assertEquals("139****0002", text(profile.get(), R.id.person_setting_mobile_tv));
		assertEquals("13900000002", serverProfile().getString("mobile"));
	}

	@Test
	public void wrongCheckCodeIsRefusedOnThePhone() {
		tap(R.id.person_setting_mobile);
		ChangeMobileActivity_ screen = Robolectric.buildActivity(ChangeMobileActivity_.class, next().intent).setup().get();
		type(screen, R.id.change_mobile_phone, "13900000002");
		// No code was requested, so any typed code is refused on the device and the screen stays
		// open.
		type(screen, R.id.change_mobile_check_code, "123456");
		screen.findViewById(R.id.change_mobile_sure).performClick();
		assertEquals("验证码不正确", ShadowToast.getTextOfLatestToast());
		assertFalse(screen.isFinishing());
	}

	@Test
	public void employeeCardBindsTheEnterprise() throws Exception {
		press(cardDialog("E1001", "123456"));
		Backend.idleUntil(() -> "示例企业".equals(text(profile.get(), R.id.person_setting_bind_company_state)));
		assertEquals("示例企业", PreferenceUtils.getPreferEnterprise(app));
		assertEquals("员工卡号绑定成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void employeeCardNeedsNumberAndItsPassword() throws Exception {
		// An empty card number is refused before any request, so its toast is already there when
		// press returns.
		press(cardDialog("", "123456"));
		assertEquals("员工卡号不能为空", ShadowToast.getTextOfLatestToast());
		press(cardDialog("E1001", "654321"));
		// The wrong password is checked by the server, so the test waits for a second toast.
		Backend.idleUntil(() -> ShadowToast.shownToastCount() > 1);
		assertEquals("卡号或密码错误", ShadowToast.getTextOfLatestToast());
		assertEquals("", PreferenceUtils.getPreferEnterprise(app));
	}

	@Test
	public void postcardShowsTheBoundProfile() {
		tap(R.id.person_setting_postcard);
		MyPostCardActivity_ card = Robolectric.buildActivity(MyPostCardActivity_.class,
				shadowOf(profile.get()).getNextStartedActivity()).setup().get();
		assertEquals("张明", text(card, R.id.my_post_card_name));
		assertEquals("男", text(card, R.id.my_post_card_sex));
		assertEquals("110101199001011234", text(card, R.id.my_post_card_idno));
	}

	@Test
	public void postcardNeedsABoundIdNumber() {
		PreferenceUtils.modifyStringValueInPreferences(app, "idNo", "");
		tap(R.id.person_setting_postcard);
		assertEquals("请绑定身份证号", ShadowToast.getTextOfLatestToast());
		// With idNo empty, no screen is started.
		assertNull(shadowOf(profile.get()).getNextStartedActivity());
	}

	/** Types the number on the bind screen and saves; a bound number goes back to the profile. */
	private BindIDNoActivity_ bindIdNo(String idNo) throws Exception {
		tap(R.id.person_setting_bind_idno);
		ShadowActivity.IntentForResult bind = next();
		// The bind screen is started for a result under request code 1015.
		assertEquals(1015, bind.requestCode);
		BindIDNoActivity_ screen = Robolectric.buildActivity(BindIDNoActivity_.class, bind.intent).setup().get();
		type(screen, R.id.bind_idno_et, idNo);
		screen.findViewById(R.id.bind_idno_save).performClick();
		// The wait ends on either outcome: the screen finishing after a bound number, or a toast
		// after a rejected one.
		Backend.idleUntil(() -> screen.isFinishing() || ShadowToast.shownToastCount() > 0);
		// The result is handed back even when the screen has not finished.
		returnResult(bind, screen);
		return screen;
	}

	/**
	 * Picks woman on the sex sheet, destroys the profile so it saves, then waits for the save
	 * toast.
	 */
	private void leaveAsWoman() throws Exception {
		tap(R.id.person_setting_sex);
		sheet(R.id.actionsheet_sex_woman);
		profile.pause().stop().destroy();
		Backend.idleUntil(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast()));
	}

	/**
	 * Opens the employee-card dialog from the profile and fills in card number and password
	 * without confirming.
	 */
	private AlertDialog cardDialog(String cardNo, String password) {
		tap(R.id.person_setting_bind_company);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		((TextView) dialog.findViewById(R.id.bind_company_num)).setText(cardNo);
		((TextView) dialog.findViewById(R.id.bind_company_psd)).setText(password);
		return dialog;
	}

	private static void press(AlertDialog dialog) {
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling runs the work the button posted, so local checks are done by the time press
		// returns.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void sheet(int button) {
		ShadowDialog.getLatestDialog().findViewById(button).performClick();
	}

	private ShadowActivity.IntentForResult next() {
		// The next activity the profile started for a result, with its intent and request code.
		return shadowOf(profile.get()).getNextStartedActivityForResult();
	}

	private void returnResult(ShadowActivity.IntentForResult request, Activity screen) {
		shadowOf(profile.get()).receiveResult(request.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
	}

	/** The user as the server now holds it. */
	private JSONObject serverProfile() throws Exception {
		// Reads the user straight from the backend's fetchUserInfo endpoint, authorised with the
		// stored token.
		HttpURLConnection c = (HttpURLConnection) new URL(IHealthClient.getPersonalBaseUrl() + "user/v2/fetchUserInfo.do").openConnection();
		c.setRequestProperty("Authorization", "Bearer " + PreferenceUtils.getPreferToken(app));
		// The "\\A" delimiter matches only at the start of input, so next() returns the whole
		// response body; its "data" object is the user.
		return JSON.parseObject(new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next()).getJSONObject("data");
	}

	private void tap(int id) {
		profile.get().findViewById(id).performClick();
	}

	private String birthday() {
		// Builds the day-month-year reading from the three separate fields, joined with '-'.
		return text(profile.get(), R.id.person_setting_age_year) + "-" + text(profile.get(), R.id.person_setting_age_month)
				+ "-" + text(profile.get(), R.id.person_setting_age_day);
	}

	private static void type(Activity screen, int id, String text) {
		((TextView) screen.findViewById(id)).setText(text);
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}
}
