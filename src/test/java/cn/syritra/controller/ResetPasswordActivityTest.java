/*
 * Opens the password reset screen as a logged-in user and drives its WebView through Robolectric's
 * shadow. Tests call the WebViewClient directly with a success link, or dispatch key events. They
 * check that the new session is stored and the page closes, that back steps through the page
 * history, and that other keys leave the page open.
 */
package cn.syritra.controller;

import android.view.KeyEvent;
import android.webkit.WebView;

import org.junit.Test;
import org.robolectric.Robolectric;

import cn.syritra.LoggedInTest;
import cn.syritra.R;
import cn.syritra.util.PreferenceUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Changing the password on the server's web page; the page's links are fed to the WebViewClient. */
public class ResetPasswordActivityTest extends LoggedInTest {

	@Test
	public void theSuccessLinkStoresTheNewSessionAndCloses() {
		ResetPasswordActivity page = Robolectric.buildActivity(ResetPasswordActivity.class).setup().get();
		WebView webView = (WebView) page.findViewById(R.id.webView);
		String loaded = shadowOf(webView).getLastLoadedUrl();
		assertTrue(loaded, loaded.endsWith("/mobileapi/appgetpsw.do"));
		// Built from the loaded URL, so the host and path prefix match what the page would link
		// to. Username and token travel in the query string.
		String success = loaded.replace("appgetpsw.do", "passwordReset.do?username=demo02&token=t0k3n");
		shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, success);

		assertEquals("demo02", PreferenceUtils.getPreferLoginName(page));
		assertEquals("t0k3n", PreferenceUtils.getPreferToken(page));
		assertTrue(page.isFinishing());
	}

	@Test
	public void backStepsBackThroughThePagesHistory() {
		ResetPasswordActivity page = Robolectric.buildActivity(ResetPasswordActivity.class).setup().get();
		WebView webView = (WebView) page.findViewById(R.id.webView);
		// With history available, back should go back a page instead of closing the screen.
		shadowOf(webView).setCanGoBack(true);
		// Down and up are both dispatched, as a real key press sends them.
		page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertEquals(1, shadowOf(webView).getGoBackInvocations());
		assertFalse(page.isFinishing());
	}

	@Test
	public void aVolumeKeyLeavesThePageOpen() {
		ResetPasswordActivity page = Robolectric.buildActivity(ResetPasswordActivity.class).setup().get();
		// onKeyDown is called directly with a key the screen should ignore.
		page.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		assertFalse(page.isFinishing());
	}
}
