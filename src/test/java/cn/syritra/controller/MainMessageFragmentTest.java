/*
 * Opens the messages tab and checks the unread badge for doctor messages, that the exchange page's
 * result makes the fragment load the badge again, and that notices open the message list with
 * their source. open clicks the tab, drains the looper and takes the fragment from mContent.
 */
package cn.syritra.controller;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import cn.syritra.Backend;
import cn.syritra.LoggedInTest;
import cn.syritra.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The messages tab: the unread doctor-message badge, its rows, and the refresh on return. */
public class MainMessageFragmentTest extends LoggedInTest {

	private IHealthActivity main;
	private MainMessageFragment messages;

	@Test
	public void theBadgeCountsUnreadMessagesAndRefreshesWhenTheExchangePageCloses() throws Exception {
		open();
		Backend.idleUntil(() -> messages.lyTsBadge.getVisibility() == View.VISIBLE);
		// One unread message shows as "1" on the badge.
		assertEquals("1", messages.lyTsBadge.getText().toString());

		messages.msg_rl_exchange.performClick();
		ShadowActivity.IntentForResult exchange = shadowOf(main).getNextStartedActivityForResult();
		assertTrue(exchange.intent.getStringExtra("URL").endsWith("mLyb/mGetLybView.htm?idNum=110101199001011234"));
		// The exchange page is built from the recorded intent; pressing its title back finishes
		// it.
		SimpleWebViewForLY page = Robolectric.buildActivity(SimpleWebViewForLY.class, exchange.intent).setup().get();
		page.onTitleBackClicked(null);
		assertTrue(page.isFinishing());

		// Hiding the badge first means the next wait only passes if the refresh shows it again.
		messages.lyTsBadge.hide();
		// The finished page's result code and intent are delivered to main as the platform would
		// deliver them.
		shadowOf(main).receiveResult(exchange.intent, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
		Backend.idleUntil(() -> messages.lyTsBadge.getVisibility() == View.VISIBLE);
		assertEquals(View.VISIBLE, messages.lyTsBadge.getVisibility());

		messages.msg_rl_notice.performClick();
		Intent notices = shadowOf(main).getNextStartedActivity();
		assertEquals(MessageListActivity_.class.getName(), notices.getComponent().getClassName());
		assertEquals("通知公告", notices.getStringExtra("source"));
	}

	private void open() {
		main = Robolectric.buildActivity(IHealthActivity.class).setup().get();
		main.findViewById(R.id.bottom_main_alert).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		messages = (MainMessageFragment) main.mContent;
	}
}
