/*
 * Drives the family-care screen against the test backend. It reads the summary list and opens its
 * web pages, lists the records and loads more of them, switches to another family member and sends
 * that member a reminder. One screen instance is built on first use by list() and shared by every
 * later step of a test, so name, switchTo and remind all act on the activity the test already
 * opened. Each check first waits with Backend.idleUntil for the asynchronous reply, then compares
 * rows, counts, started intents or toasts.
 */
package cn.syritra.controller;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import cn.syritra.Backend;
import cn.syritra.LoggedInTest;
import cn.syritra.R;
import cn.syritra.http.IHealthClient;
import cn.syritra.model.HospitalRecord;
import cn.syritra.util.PreferenceUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Family care: the health summary, its pages, the records, switching and reminding a family member. */
public class HealthManageActivityTest extends LoggedInTest {

	/**
	 * Null until the first call to list builds it, then kept for the rest of the test, so name()
	 * and remind must only run after list has been called.
	 */
	private HealthManageActivity_ screen;

	/**
	 * Builds the screen if it is still null, then waits until the list's adapter holds more than
	 * two rows, so later row reads see the backend's data rather than the adapter as first set up.
	 */
	private ListView list(int id) throws Exception {
		if (screen == null) {
			screen = Robolectric.buildActivity(HealthManageActivity_.class).setup().get();
		}
		ListView list = (ListView) screen.findViewById(id);
		Backend.idleUntil(() -> list.getAdapter().getCount() > 2);
		return list;
	}

	private String name() {
		return ((TextView) screen.findViewById(R.id.manage_account_name)).getText().toString();
	}

	@Test
	public void summaryShowsOwnReadingsAndOpensTheirPage() throws Exception {
		ListView summary = list(R.id.healthy_manage_motion_list);
		assertEquals("张明", name());
		// Row 3 of the summary is the blood pressure entry; the expected text joins the shown
		// fields with "|" and ends with one.
		assertEquals("血压|03-08 00:00|138/88 mmHg|", row(summary, 3));

		tap(summary, 3);
		SimpleWebView page = open(screen);
		WebView web = (WebView) page.findViewById(R.id.simple_webView);
		// The user id is read back from the page's own preferences, so the URL check follows
		// whatever the login stored rather than a fixed id.
		String id = PreferenceUtils.getStringValueInPreferences(page, "id");
		assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("/mobileapi/heathyManage/bloodpressure.do?userId=" + id));
		// The web page must be loaded with the stored token as a Bearer Authorization header, not
		// just the URL.
		assertEquals("Bearer " + PreferenceUtils.getPreferToken(page), shadowOf(web).getLastAdditionalHttpHeaders().get("Authorization"));
	}

	@Test
	public void recordsOpenTheirKioskReport() throws Exception {
		list(R.id.healthy_manage_motion_list);
		// The report entry has to be clicked first; the records list below only fills after that
		// click.
		screen.findViewById(R.id.manage_account_report).performClick();
		ListView records = list(R.id.healthy_manage_report_list);
		assertEquals("健康小屋检测|2024-03-01|健康小屋|", row(records, 1));
		// The add button shows while viewing one's own records; switchingShowsTheFamilyMembersData
		// expects it GONE for another member.
		assertEquals(View.VISIBLE, screen.findViewById(R.id.healty_manage_title_add).getVisibility());

		// Position 2 is the kiosk record, so the started intent carries the personal base URL plus
		// detailKS.do?id=502 and the kiosk title.
		tap(records, 2);
		Intent page = shadowOf(screen).getNextStartedActivity();
		assertEquals(IHealthClient.getPersonalBaseUrl() + "healthyRoom/detailKS.do?id=502", page.getStringExtra("URL"));
		assertEquals("健康小屋", page.getStringExtra("title"));
	}

	/** With 15 records, 查看更多 gets the same list again and still shows each record once. */
	@Test
	public void loadingMoreRepeatsNoRecord() throws Exception {
		// Thirteen records are saved through the service before the screen opens; with the two the
		// backend already holds, that makes the 15 of the heading.
		for (int i = 0; i < 13; i++) {
			HospitalRecord record = new HospitalRecord();
			record.setHospitalName("协和医院");
			record.setDate("2024-03-20");
			await(h -> app().getHealthRecordService(app()).tryUpdateHospitalRecord(record, true, h));
		}
		list(R.id.healthy_manage_motion_list);
		screen.findViewById(R.id.manage_account_report).performClick();
		ListView records = list(R.id.healthy_manage_report_list);
		int rows = records.getAdapter().getCount();
		// The load-more control is the last adapter row; its first child is the text view that
		// takes the click.
		TextView more = (TextView) ((ViewGroup) records.getAdapter().getView(rows - 1, null, records)).getChildAt(0);
		more.performClick();
		// Waits until the label reads 查看更多 after the click, which marks the end of the load.
		Backend.idleUntil(() -> more.getText().equals("查看更多"));
		// 17 rows: one before the records, the 15 records, and the load-more row; any repeated
		// record would push the count past 17.
		assertEquals(1 + 15 + 1, records.getAdapter().getCount());
	}

	/** With no profile stored (the preference empty) the screen opens, and so does the switch screen. */
	@Test
	public void opensWithNoStoredProfile() throws Exception {
		// The preference is removed before list builds the screen, so the screen starts with no
		// stored profile and shows "--" placeholders.
		PreferenceManager.getDefaultSharedPreferences(app()).edit().remove("personalInfo").commit();
		assertEquals("运动|--|-- km|", row(list(R.id.healthy_manage_motion_list), 1));
	}

	@Test
	public void switchScreenOpensWithNoStoredProfile() throws Exception {
		PreferenceManager.getDefaultSharedPreferences(app()).edit().remove("personalInfo").commit();
		SwitchFamilyPersonActivity_ switcher = Robolectric.buildActivity(SwitchFamilyPersonActivity_.class).setup().get();
		ListView people = (ListView) switcher.findViewById(R.id.switch_family_person_list_view);
		Backend.idleUntil(() -> people.getAdapter().getCount() > 0);
		// With no stored profile the switch list holds exactly one entry.
		assertEquals(1, people.getAdapter().getCount());
	}

	/** Switches to a family member as a person does, drawing the screen as a phone does; the switch screen, finished. */
	private SwitchFamilyPersonActivity_ switchTo(String who) throws Exception {
		ListView summary = list(R.id.healthy_manage_motion_list);
		// Row 3 is remembered so the wait below can tell when the new member's readings have
		// replaced it.
		String before = row(summary, 3);
		screen.findViewById(R.id.manage_account_info).performClick();
		SwitchFamilyPersonActivity_ switcher = open(screen);
		ListView people = (ListView) switcher.findViewById(R.id.switch_family_person_list_view);
		Backend.idleUntil(() -> people.getAdapter().getCount() > 1);
		// Every row whose text contains the name is tapped, so a name that matches two rows taps
		// both.
		for (int i = 0; i < people.getAdapter().getCount(); i++) {
			if (row(people, i).contains(who)) {
				tap(people, i);
			}
		}
		returnTo(screen, switcher);
		// The screen is laid out and drawn as it comes back, before the member's data arrives.
		draw(screen);
		// Ends only once row 3 differs from the remembered text, which shows the switched-to
		// member's data has arrived.
		Backend.idleUntil(() -> !row(summary, 3).equals(before));
		return switcher;
	}

	@Test
	public void switchingShowsTheFamilyMembersData() throws Exception {
		familyWithLiFang();
		// Logs in as the other account to upload an avatar and keeps the file name the server
		// returns; backend.logIn then runs before the screen is opened.
		await(h -> app().getLoginService(null).tryLogin("demo02", "123456", h));
		File png = png();
		String photo = (String) await(h -> persons().postUserAvatar(png, h));
		backend.logIn();
		list(R.id.healthy_manage_motion_list);
		// The records view is chosen before switching, so the switch happens while that view is
		// showing.
		screen.findViewById(R.id.manage_account_report).performClick();
		SwitchFamilyPersonActivity_ switcher = switchTo("李芳");
		assertEquals("李芳", name());
		// The switch screen's result carries the avatar URL: the base URL without mobileapi, then
		// upload/avatar/, then the uploaded name.
		assertEquals(IHealthClient.getBaseUrlWithoutMobileapi() + "upload/avatar/" + photo,
				shadowOf(switcher).getResultIntent().getStringExtra("userAvatar"));
		// The reminder entry is visible once a family member is selected.
		assertEquals(View.VISIBLE, screen.findViewById(R.id.manage_fasongguanai_layout).getVisibility());
		assertEquals("血压|--|--/-- mmHg|", row(list(R.id.healthy_manage_motion_list), 3));

		ListView records = list(R.id.healthy_manage_report_list);
		// A member with no records shows a single placeholder at row 1; the add button is hidden,
		// and tapping the placeholder starts no activity.
		assertEquals("没有健康记录...|", row(records, 1));
		assertEquals(View.GONE, screen.findViewById(R.id.healty_manage_title_add).getVisibility());
		tap(records, 1);
		assertEquals(null, shadowOf(screen).getNextStartedActivity());
	}

	@Test
	public void remindingAFamilyMember() throws Exception {
		familyWithLiFang();
		switchTo("李芳");
		// A filled reminder ends in the success toast.
		remind("记得按时吃药");
		assertEquals("健康关爱提醒已发送到对方手机", ShadowToast.getTextOfLatestToast());
		// A single space counts as empty: the failure toast appears, and the latest toast gives
		// the reason.
		remind(" ");
		assertTrue(ShadowToast.showedToast("健康关爱提醒发送失败"));
		assertEquals("提醒内容不能为空", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Opens the reminder dialog, types the text, confirms, then waits for the reply's toast.
	 */
	private void remind(String text) throws Exception {
		screen.findViewById(R.id.manage_fasongguanai_layout).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText(text);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The toast count is taken after the click, and the wait ends when one more toast than
		// that has appeared.
		int toasts = ShadowToast.shownToastCount();
		Backend.idleUntil(() -> ShadowToast.shownToastCount() > toasts);
	}
}
