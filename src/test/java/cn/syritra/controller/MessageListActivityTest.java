/*
 * Checks the received-message screens by opening push notifications through JPushInterface and
 * reading the screens they lead to. openNotification sends one message with a source label and a
 * fixed detail link and returns the intent it started, and list opens the list screen for one
 * source. Messages sent earlier in a test stay stored, so each count depends on how many
 * notifications that test sent first.
 */
package cn.syritra.controller;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

import cn.jpush.android.api.JPushInterface;
import cn.syritra.LoggedInTest;
import cn.syritra.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Received messages: a care reminder opened from its notification, the lists by source, and all of them. */
public class MessageListActivityTest extends LoggedInTest {

	/** The person opens a notification; the screen it starts. */
	private Intent openNotification(String title, String text, String source) {
		// The "source" value sorts the message into a list, and the "url" value comes back as the
		// "URL" extra when the announcement row is tapped.
		JPushInterface.openNotification(app(), title, text, "{\"source\":\"" + source + "\",\"url\":\"newsDetail.do?newsId=1\"}");
		// Runs the work the open queued, so nextIntent sees the screen it started.
		shadowOf(Looper.getMainLooper()).idle();
		return nextIntent();
	}

	private static ListView list(String source) throws Exception {
		MessageListActivity_ screen = open(new Intent(app(), MessageListActivity_.class).putExtra("source", source));
		return (ListView) screen.findViewById(R.id.msglist_list);
	}

	@Test
	public void aCareReminderShowsFromItsNotificationAndInTheCareList() throws Exception {
		FamilyMindActivity mind = open(openNotification("李芳", "记得按时吃药", "家人关爱"));
		assertEquals("李芳", ((TextView) mind.findViewById(R.id.family_mind_title_tv)).getText());
		assertTrue(row((ListView) mind.findViewById(R.id.family_mind_listview), 0).endsWith("|记得按时吃药|"));

		ListView care = list("家人关爱");
		// A row reads sender, a timestamp made of digits, dashes, colons and spaces, the text,
		// then the source label, each ending in '|'.
		assertTrue(row(care, 0).matches("李芳\\|[-0-9: ]+\\|记得按时吃药\\|来源:家人关爱\\|"));
		tap(care, 0);
		assertEquals("记得按时吃药", nextIntent().getStringExtra("content"));
	}

	@Test
	public void theMessageCentreOpensEachMessageByATap() throws Exception {
		// Care is sent first and the announcement second, so newest first puts the announcement at
		// row 0 and the care message at row 1.
		openNotification("李芳", "早", "家人关爱");
		openNotification("系统", "停机维护", "通知公告");
		ListView all = (ListView) open(new Intent(app(), MessageActivity_.class)).findViewById(R.id.message_list);
		tap(all, 1);
		assertEquals(FamilyMindActivity.class.getName(), nextIntent().getComponent().getClassName());
		tap(all, 0);
		assertEquals("newsDetail.do?newsId=1", nextIntent().getStringExtra("URL"));
	}

	@Test
	public void eachListShowsItsOwnSourceNewestFirst() throws Exception {
		openNotification("李芳", "早", "家人关爱");
		openNotification("系统", "停机维护", "通知公告");
		openNotification("王强", "晚", "家人关爱");
		FamilyMindActivity mind = open(openNotification("李芳", "夜", "家人关爱"));
		// Two of the three care messages share this notification's sender, and the screen it opens
		// lists just those two.
		assertEquals(2, ((ListView) mind.findViewById(R.id.family_mind_listview)).getAdapter().getCount());

		ListView care = list("家人关爱");
		// Holds all three care messages but not the announcement; newest first puts the last one
		// sent at row 0 and the first at row 2.
		assertEquals(3, care.getAdapter().getCount());
		assertTrue(row(care, 0).matches("李芳\\|.+\\|夜\\|.+"));
		assertTrue(row(care, 2).matches("李芳\\|.+\\|早\\|.+"));
		ListView remind = list("健康提醒");
		View screen = (View) remind.getParent();
		// No message used this source, so the list is hidden and the tip shows the empty-list
		// text.
		assertEquals(View.GONE, remind.getVisibility());
		assertEquals("暂无通知消息", ((TextView) screen.getRootView().findViewById(R.id.msglist_tip)).getText());
	}
}
