/*
 * Checks the main screen's bottom tabs, the walking-contest web tab and the back key. Each test
 * starts from a fresh main activity built by the @Before method. The tap helper clicks a tab and
 * drains the main looper so fragment transactions are committed before mContent or the fragment
 * manager is read. back sends a back key-down straight to onKeyDown.
 */
package cn.syritra.controller;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import cn.syritra.LoggedInTest;
import cn.syritra.R;
import cn.syritra.util.PreferenceUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen: its four bottom tabs, the walking contest page, and pressing back twice to quit. */
public class IHealthActivityTest extends LoggedInTest {

	private IHealthActivity main;

	@Before
	public void logIn() throws Exception {
		main = Robolectric.buildActivity(IHealthActivity.class).setup().get();
	}

	@Test
	public void eachTabIsMadeOnceThenShownOrHidden() {
		// The home fragment is kept so the test can check that going back to the home tab reuses
		// it.
		Fragment home = main.mContent;
		tap(R.id.bottom_main_more);
		assertTrue(main.mContent instanceof MainMoreFragment);
		assertEquals("更多", ((TextView) main.findViewById(R.id.title_bar_title)).getText().toString());
		tap(R.id.bottom_main_alert);
		assertTrue(main.mContent instanceof MainMessageFragment);
		tap(R.id.bottom_main_index);

		assertSame(home, main.mContent);
		assertTrue(home.isVisible());
		assertTrue(main.mMainMoreFragment.isHidden() && main.mMainAlertFragment.isHidden());
		// Three tabs visited, three fragments: each is made once, and switching only hides or
		// shows them.
		assertEquals(3, main.getSupportFragmentManager().getFragments().size());
	}

	@Test
	public void aRecreatedMainScreenShowsOnlyItsTabAndKeepsTheOthers() {
		ActivityController<IHealthActivity> screen = Robolectric.buildActivity(IHealthActivity.class).setup();
		main = screen.get();
		tap(R.id.bottom_main_more);
		// recreate destroys and restores the activity; the idle lets the restored fragment
		// transactions run.
		main = screen.recreate().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(main.mContent instanceof MainMoreFragment);
		assertTrue(main.mMainIndexFragment.isHidden());
		tap(R.id.bottom_main_index);
		// Going home after recreation adds no third fragment; only the two restored ones are
		// present.
		assertEquals(2, main.getSupportFragmentManager().getFragments().size());
	}

	@Test
	public void backOnceWarnsAndBackAgainQuits() {
		// The first back press only warns with a toast; the second one finishes the activity.
		back();
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());

		back();
		assertTrue(main.isFinishing());
	}

	@Test
	public void openingASubScreenInBetweenWarnsAgain() {
		back();
		((MainIndexNewFragment) main.mContent).my_sport.performClick();
		back();
		assertFalse(main.isFinishing());
	}

	@Test
	public void theWalkingPageAndItsLinksCarryTheTokenAndBackStepsThroughThem() {
		tap(R.id.bottom_main_webview);
		WebView web = ((MainWebViewFragmentNew) main.mContent).showContentWebView;
		ShadowWebView page = shadowOf(web);
		String bearer = "Bearer " + PreferenceUtils.getPreferToken(main);
		assertTrue(page.getLastLoadedUrl().endsWith("/mobileapi/jikong/mainwebview.do"));
		assertEquals(bearer, page.getLastAdditionalHttpHeaders().get("Authorization"));
		// A link to the same server is loaded again with the Bearer token header.
		page.getWebViewClient().shouldOverrideUrlLoading(web, "http://127.0.0.1/mobileapi/jikong/team.do");
		assertEquals("http://127.0.0.1/mobileapi/jikong/team.do", page.getLastLoadedUrl());
		assertEquals(bearer, page.getLastAdditionalHttpHeaders().get("Authorization"));

		// When the page can go back, back steps the web history once, with no toast and no quit.
		page.setCanGoBack(true);
		back();
		assertEquals(1, page.getGoBackInvocations());
		assertNull(ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
	}

	@Test
	public void theWalkingPageKeepsTheTokenFromOtherSites() {
		tap(R.id.bottom_main_webview);
		WebView web = ((MainWebViewFragmentNew) main.mContent).showContentWebView;
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://example.com/a.html");
		assertEquals("http://example.com/a.html", shadowOf(web).getLastLoadedUrl());
		// A link to another host is loaded with no extra headers, so the token stays off it.
		assertTrue(shadowOf(web).getLastAdditionalHttpHeaders().isEmpty());
	}

	private void back() {
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	private void tap(int id) {
		main.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
