/*
 * Covers push handling. Setting up the main screen must lead, once the backend replies, to the
 * stored flag that the registration id was posted. Opening a notification carries a JSON extra
 * with a source and a URL; each source starts its own screen, and the messages kept in preferences
 * are checked afterwards.
 */
package cn.syritra.controller;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import cn.jpush.android.api.JPushInterface;
import cn.syritra.Backend;
import cn.syritra.LoggedInTest;
import cn.syritra.util.PreferenceUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Push: the registration id reaches the server when the main screen starts; opened notifications route by source. */
public class JPushMessageReceiverTest extends LoggedInTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void theMainScreenRegistersForPushAndTheIdReachesTheServer() throws Exception {
		Robolectric.buildActivity(IHealthActivity.class).setup();
		// Waits until the stored flag reads true.
		Backend.idleUntil(() -> PreferenceUtils.getPreferPostJPushID(app));

		assertTrue(PreferenceUtils.getPreferPostJPushID(app));
	}

	@Test
	public void openedNotificationsOpenTheirScreenAndKeepTheMessage() {
		// Notices open the content web view, reminders the main screen, and service messages the
		// doctor evaluation screen.
		assertEquals(WebViewForShowContent.class.getName(), open("通知公告", "wvPersonal/notice.htm?id=7").getComponent().getClassName());
		assertEquals(IHealthActivity.class.getName(), open("健康提醒", "").getComponent().getClassName());
		assertEquals(DoctorEvaluationActivity_.class.getName(), open("健康服务", "").getComponent().getClassName());

		// The saved messages include the notice with its URL and the reminder, but nothing from
		// the service source.
		String saved = PreferenceUtils.getPreferMessages(app);
		assertTrue(saved, saved.contains("\"source\":\"通知公告\"") && saved.contains("wvPersonal/notice.htm?id=7"));
		assertTrue(saved, saved.contains("\"source\":\"健康提醒\"") && !saved.contains("健康服务"));
	}

	/**
	 * The title and content are built from the source name; the extra is JSON holding the source
	 * and the URL.
	 */
	private Intent open(String source, String url) {
		JPushInterface.openNotification(app, source + "标题", source + "内容", "{\"source\":\"" + source + "\",\"url\":\"" + url + "\"}");
		shadowOf(Looper.getMainLooper()).idle();
		// The started intent is read from the application, since the notification is opened with
		// the application context.
		return shadowOf(app).getNextStartedActivity();
	}
}
