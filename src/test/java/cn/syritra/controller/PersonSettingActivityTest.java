package cn.syritra.controller;

import android.app.AlertDialog;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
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
import cn.syritra.R;
import cn.syritra.http.IHealthClient;
import cn.syritra.util.PreferenceUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The profile screen and the screens it opens, against the backend's replacement. */
@RunWith(RobolectricTestRunner.class)
public class PersonSettingActivityTest {

	private final Context app = RuntimeEnvironment.getApplication();
	private Backend backend;
	private IHealthActivity main;
	private ActivityController<PersonSettingActivity_> profile;

	@Before
	public void openProfile() throws Exception {
		backend = Backend.start().logIn();
		// A cached profile older than the server's: the screen shows it until its fetch arrives.
		PreferenceUtils.modifyStringValueInPreferences(app, "personalInfo", "{\"username\":\"demo01\",\"sex\":\"\"}");
		main = Robolectric.buildActivity(IHealthActivity.class).setup().get();
		main.findViewById(R.id.bottom_main_more).performClick();
		main.getSupportFragmentManager().executePendingTransactions();
		main.findViewById(R.id.iv_head).performClick();
		profile = Robolectric.buildActivity(PersonSettingActivity_.class, shadowOf(main).getNextStartedActivity()).setup();
		Backend.idleUntil(() -> "张明".equals(text(R.id.person_setting_name_tv)));
	}

	@After
	public void stopServer() {
		backend.stop();
	}

	@Test
	public void profileShowsTheServersUserInfo() {
		assertEquals("张明", text(R.id.person_setting_name_tv));
		assertEquals("男", text(R.id.person_setting_sex_tv));
		assertEquals("138****001", text(R.id.person_setting_mobile_tv));
		assertEquals("110101199001011234", text(R.id.person_setting_bind_idno_state));
		assertEquals("1990-1-1", text(R.id.person_setting_age_year) + "-" + text(R.id.person_setting_age_month)
				+ "-" + text(R.id.person_setting_age_day));
	}

	@Test
	public void editedNameComesBackToTheProfile() {
		tap(R.id.person_setting_name);
		ShadowActivity.IntentForResult edit = shadowOf(profile.get()).getNextStartedActivityForResult();
		EditNameActivity_ screen = Robolectric.buildActivity(EditNameActivity_.class, edit.intent).setup().get();
		assertEquals("张明", ((TextView) screen.findViewById(R.id.edit_name_et)).getText().toString());
		((TextView) screen.findViewById(R.id.edit_name_et)).setText(" 张小明 ");
		screen.findViewById(R.id.edit_name_save).performClick();
		returnResult(edit, screen);
		assertEquals("张小明", text(R.id.person_setting_name_tv));
	}

	@Test
	public void sexSheetAndBirthdayPickerChangeTheProfile() {
		tap(R.id.person_setting_sex);
		ShadowDialog.getLatestDialog().findViewById(R.id.actionsheet_sex_woman).performClick();
		assertEquals("女", text(R.id.person_setting_sex_tv));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		tap(R.id.person_setting_age);
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		assertEquals(1990, picker.getDatePicker().getYear());
		assertEquals(0, picker.getDatePicker().getMonth());
		picker.updateDate(1992, 5, 9);
		press(picker);
		assertEquals("1992-6-9", text(R.id.person_setting_age_year) + "-" + text(R.id.person_setting_age_month)
				+ "-" + text(R.id.person_setting_age_day));
	}

	@Test
	public void leavingSavesTheChangeAndKeepsTheStoredIds() throws Exception {
		tap(R.id.person_setting_sex);
		ShadowDialog.getLatestDialog().findViewById(R.id.actionsheet_sex_woman).performClick();
		profile.pause().stop().destroy();
		Backend.idleUntil(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("女", serverProfile().getString("sex"));
		assertEquals("女", JSON.parseObject(PreferenceUtils.getPreferPersonInfo(app)).getString("sex"));
		assertEquals("110101199001011234", PreferenceUtils.getStringValue(app, "idNo", null));
		assertEquals("1", PreferenceUtils.getStringValue(app, "id", null));
		assertEquals("", PreferenceUtils.getStringValue(app, "enterprise_name", null));
	}

	@Test
	public void galleryAvatarIsUploadedOnLeavingAndThenShown() throws Exception {
		tap(R.id.person_setting_avatar);
		ShadowDialog.getLatestDialog().findViewById(R.id.actionsheet_avatar_local).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(profile.get()).getNextStartedActivityForResult();
		File picture = new File(app.getCacheDir(), "picked.png");
		FileOutputStream out = new FileOutputStream(picture);
		Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		shadowOf(profile.get()).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));

		profile.pause().stop().destroy();
		Backend.idleUntil(() -> !PreferenceUtils.getPreferAvatarUrl(app).isEmpty());
		String avatar = PreferenceUtils.getPreferAvatarUrl(app);
		assertTrue(avatar, avatar.startsWith(IHealthClient.getBaseUrlWithoutMobileapi() + "upload/avatar/"));
		assertEquals(avatar, serverProfile().getString("photoPath"));
		ImageView more = (ImageView) main.findViewById(R.id.iv_head);
		// the More tab now shows the downloaded picture instead of the placeholder shape
		Backend.idleUntil(() -> more.getDrawable() instanceof BitmapDrawable);
		assertTrue(more.getDrawable() instanceof BitmapDrawable);
	}

	@Test
	public void cameraAvatarWritesThroughTheAppsFileProvider() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
		tap(R.id.person_setting_avatar);
		ShadowDialog.getLatestDialog().findViewById(R.id.actionsheet_avatar_photo).performClick();
		ShadowActivity.IntentForResult camera = shadowOf(profile.get()).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		assertEquals("cn.syritra.fileprovider", output.getAuthority());
	}

	@Test
	public void boundIdNumberIsStoredAndShown() throws Exception {
		ShadowActivity.IntentForResult bind = bindIdNo("11010119900101123X");
		assertEquals(1015, bind.requestCode);
		assertEquals("11010119900101123X", PreferenceUtils.getStringValue(app, "idNo", null));
		assertEquals("11010119900101123X", text(R.id.person_setting_bind_idno_state));
		assertEquals("11010119900101123X", serverProfile().getString("idNo"));
	}

	@Test
	public void rejectedIdNumberShowsTheServersMessageAndKeepsTheOldOne() throws Exception {
		tap(R.id.person_setting_bind_idno);
		BindIDNoActivity_ screen = Robolectric.buildActivity(BindIDNoActivity_.class,
				shadowOf(profile.get()).getNextStartedActivityForResult().intent).setup().get();
		((TextView) screen.findViewById(R.id.bind_idno_et)).setText("12345678901234567A");
		screen.findViewById(R.id.bind_idno_save).performClick();
		Backend.idleUntil(() -> ShadowToast.shownToastCount() > 0);
		assertEquals("请输入正确的身份证号", ShadowToast.getTextOfLatestToast());
		assertFalse(screen.isFinishing());
		assertEquals("110101199001011234", PreferenceUtils.getStringValue(app, "idNo", null));
	}

	@Test
	public void idNumberBoundBeforeAnEditSurvivesTheSave() throws Exception {
		bindIdNo("11010119900101123X");
		tap(R.id.person_setting_sex);
		ShadowDialog.getLatestDialog().findViewById(R.id.actionsheet_sex_woman).performClick();
		profile.pause().stop().destroy();
		Backend.idleUntil(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("11010119900101123X", PreferenceUtils.getStringValue(app, "idNo", null));
	}

	@Test
	public void changedMobileComesBackMasked() throws Exception {
		tap(R.id.person_setting_mobile);
		ShadowActivity.IntentForResult change = shadowOf(profile.get()).getNextStartedActivityForResult();
		assertEquals(1010, change.requestCode);
		ChangeMobileActivity_ screen = Robolectric.buildActivity(ChangeMobileActivity_.class, change.intent).setup().get();
		((TextView) screen.findViewById(R.id.change_mobile_phone)).setText("13900000002");
		screen.findViewById(R.id.fetch_check_code_btn).performClick();
		Backend.idleUntil(() -> !screen.findViewById(R.id.fetch_check_code_btn).isEnabled());
		// the code the server sent to the phone
		((TextView) screen.findViewById(R.id.change_mobile_check_code)).setText((String) ReflectionHelpers.getField(screen, "mCheckCode"));
		screen.findViewById(R.id.change_mobile_sure).performClick();
		Backend.idleUntil(screen::isFinishing);
		assertEquals("手机号修改成功", ShadowToast.getTextOfLatestToast());
		returnResult(change, screen);
		assertEquals("139****002", text(R.id.person_setting_mobile_tv));
		assertEquals("13900000002", serverProfile().getString("mobile"));
	}

	@Test
	public void wrongCheckCodeChangesNoMobile() throws Exception {
		tap(R.id.person_setting_mobile);
		ChangeMobileActivity_ screen = Robolectric.buildActivity(ChangeMobileActivity_.class,
				shadowOf(profile.get()).getNextStartedActivityForResult().intent).setup().get();
		((TextView) screen.findViewById(R.id.change_mobile_phone)).setText("13900000002");
		screen.findViewById(R.id.fetch_check_code_btn).performClick();
		Backend.idleUntil(() -> !screen.findViewById(R.id.fetch_check_code_btn).isEnabled());
		((TextView) screen.findViewById(R.id.change_mobile_check_code)).setText("x");
		screen.findViewById(R.id.change_mobile_sure).performClick();
		assertEquals("验证码不正确", ShadowToast.getTextOfLatestToast());
		assertFalse(screen.isFinishing());
		assertEquals("13800000001", serverProfile().getString("mobile"));
	}

	@Test
	public void employeeCardBindsTheEnterprise() throws Exception {
		AlertDialog dialog = cardDialog("E1001", "123456");
		press(dialog);
		Backend.idleUntil(() -> "示例企业".equals(text(R.id.person_setting_bind_company_state)));
		assertEquals("示例企业", PreferenceUtils.getPreferEnterprise(app));
		assertEquals("员工卡号绑定成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void employeeCardNeedsNumberAndItsPassword() throws Exception {
		press(cardDialog("", "123456"));
		assertEquals("员工卡号不能为空", ShadowToast.getTextOfLatestToast());
		press(cardDialog("E1001", "654321"));
		Backend.idleUntil(() -> ShadowToast.shownToastCount() > 1);
		assertEquals("卡号或密码错误", ShadowToast.getTextOfLatestToast());
		assertEquals("", PreferenceUtils.getPreferEnterprise(app));
	}

	@Test
	public void postcardShowsTheBoundProfile() {
		tap(R.id.person_setting_postcard);
		MyPostCardActivity_ card = Robolectric.buildActivity(MyPostCardActivity_.class,
				shadowOf(profile.get()).getNextStartedActivity()).setup().get();
		assertEquals("张明", ((TextView) card.findViewById(R.id.my_post_card_name)).getText().toString());
		assertEquals("男", ((TextView) card.findViewById(R.id.my_post_card_sex)).getText().toString());
		assertEquals("110101199001011234", ((TextView) card.findViewById(R.id.my_post_card_idno)).getText().toString());
	}

	@Test
	public void postcardNeedsABoundIdNumber() {
		PreferenceUtils.modifyStringValueInPreferences(app, "idNo", "");
		tap(R.id.person_setting_postcard);
		assertEquals("请绑定身份证号", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(profile.get()).getNextStartedActivity());
	}

	private ShadowActivity.IntentForResult bindIdNo(String idNo) throws Exception {
		tap(R.id.person_setting_bind_idno);
		ShadowActivity.IntentForResult bind = shadowOf(profile.get()).getNextStartedActivityForResult();
		BindIDNoActivity_ screen = Robolectric.buildActivity(BindIDNoActivity_.class, bind.intent).setup().get();
		((TextView) screen.findViewById(R.id.bind_idno_et)).setText(idNo);
		screen.findViewById(R.id.bind_idno_save).performClick();
		Backend.idleUntil(screen::isFinishing);
		returnResult(bind, screen);
		return bind;
	}

	private AlertDialog cardDialog(String cardNo, String password) {
		tap(R.id.person_setting_bind_company);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		((TextView) dialog.findViewById(R.id.bind_company_num)).setText(cardNo);
		((TextView) dialog.findViewById(R.id.bind_company_psd)).setText(password);
		return dialog;
	}

	private static void press(AlertDialog dialog) {
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void returnResult(ShadowActivity.IntentForResult request, Activity screen) {
		shadowOf(profile.get()).receiveResult(request.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
	}

	/** The user as the server now holds it. */
	private JSONObject serverProfile() throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(IHealthClient.getPersonalBaseUrl() + "user/v2/fetchUserInfo.do").openConnection();
		c.setRequestProperty("Authorization", "Bearer " + PreferenceUtils.getPreferToken(app));
		return JSON.parseObject(new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next()).getJSONObject("data");
	}

	private void tap(int id) {
		profile.get().findViewById(id).performClick();
	}

	private String text(int id) {
		return ((TextView) profile.get().findViewById(id)).getText().toString();
	}
}
