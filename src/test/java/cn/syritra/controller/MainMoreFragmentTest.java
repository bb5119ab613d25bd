/*
 * Opens the more tab before every test and checks the user name, the screens its entries start,
 * the update-check toast, logging out through the confirmation dialog, and the settings screen
 * with and without a stored profile. nextStarted takes the next started intent off main's queue,
 * so the clicks in a test must be checked in the order they are made.
 */
package cn.syritra.controller;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import cn.syritra.Backend;
import cn.syritra.LoggedInTest;
import cn.syritra.R;
import cn.syritra.util.PreferenceUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The more tab: the user's name, the entries it opens, the update check, and logging out; the settings screen. */
public class MainMoreFragmentTest extends LoggedInTest {

	private IHealthActivity main;
	private MainMoreFragment more;

	@Before
	public void openMore() throws Exception {
		main = Robolectric.buildActivity(IHealthActivity.class).setup().get();
		main.findViewById(R.id.bottom_main_more).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		more = (MainMoreFragment) main.mContent;
	}

	@Test
	public void moreShowsTheUserAndOpensSettingsDevicesFamilyAndTheUpdateCheck() throws Exception {
		assertEquals("张明", more.tv_name.getText().toString());
		more.iv_head.performClick();
		assertEquals(PersonSettingActivity_.class.getName(), nextStarted());
		more.tv_myequipment.performClick();
		assertEquals(BindDevicesActivity_.class.getName(), nextStarted());
		more.tv_myfamily.performClick();
		assertEquals(FamilyGroupActivity_.class.getName(), nextStarted());
		more.tv_version.performClick();
		// The update check replies asynchronously, so the test waits for its first toast.
		Backend.idleUntil(() -> ShadowToast.shownToastCount() > 0);
		assertEquals("已是最新版本", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void logOutClearsTheSessionKeepsTheNameAndOpensLogin() {
		more.tv_exit_layout.performClick();
		// Confirming logout finishes main and starts login; the token is cleared, the stored
		// profile becomes an empty string, and the login name is kept.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		assertTrue(main.isFinishing());
		assertEquals(LoginActivity_.class.getName(), nextStarted());
		assertNull(PreferenceUtils.getPreferToken(main));
		assertEquals("", PreferenceUtils.getPreferPersonInfo(main));
		assertEquals("demo01", PreferenceUtils.getPreferLoginName(main));
	}

	@Test
	public void settingsShowTheUserAndOpenTheAccountAndTheBasicRecord() throws Exception {
		SettingActivity_ setting = open(new Intent(main, SettingActivity_.class));
		assertEquals("张明", setting.mUserNameTV.getText().toString());
		setting.findViewById(R.id.setting_account_management).performClick();
		assertEquals(PersonSettingActivity_.class.getName(), nextStarted());
		setting.findViewById(R.id.basic_record).performClick();
		assertEquals(SimpleWebView.class.getName(), nextStarted());
	}

	@Test
	public void settingsOpenWithoutAStoredProfile() throws Exception {
		// With an empty stored profile, the settings screen still opens and shows an empty name.
		PreferenceUtils.modifyStringValueInPreferences(main, "personalInfo", "");
		SettingActivity_ setting = open(new Intent(main, SettingActivity_.class));
		assertEquals("", setting.mUserNameTV.getText().toString());
	}

	/**
	 * Each call takes the next started intent off the queue, so two calls in a row return two
	 * different starts.
	 */
	private String nextStarted() {
		return shadowOf(main).getNextStartedActivity().getComponent().getClassName();
	}
}
