/*
 * Opens each web-page activity with the Intent extras it reads, then calls its WebViewClient
 * directly and checks what the WebView shadow recorded. That covers the last URL loaded, the extra
 * headers sent, and any activity started or finished. The cases are: the bearer token sent only to
 * the start page's own host, the token kept off plain http when the page started over https, tel
 * links, the message board's goBack link, the news page's base URL, and back on the store's first
 * page.
 */
package cn.syritra.controller;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Test;

import cn.syritra.LoggedInTest;
import cn.syritra.R;
import cn.syritra.http.IHealthClient;
import cn.syritra.util.PreferenceUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The web pages: the simple page, the doctor message board, the news/notice page and the store. */
public class WebPagesTest extends LoggedInTest {

	/**
	 * Finds the WebView by id on the given screen.
	 */
	private static WebView web(Activity page, int id) {
		return (WebView) page.findViewById(id);
	}

	@Test
	public void aSimplePageSendsTheTokenOnlyToItsOwnHost() throws Exception {
		String start = IHealthClient.getPersonalBaseUrl() + "heathyManage/motion.do?userId=1";
		SimpleWebView page = open(new Intent(app(), SimpleWebView.class).putExtra("URL", start).putExtra("title", "运动监测"));
		WebView web = web(page, R.id.simple_webView);
		WebViewClient client = shadowOf(web).getWebViewClient();

		// Same host as the start URL, so the link loads with an Authorization header built from
		// the stored token.
		client.shouldOverrideUrlLoading(web, IHealthClient.getPersonalBaseUrl() + "heathyManage/weight.do");
		assertEquals("Bearer " + PreferenceUtils.getPreferToken(page), shadowOf(web).getLastAdditionalHttpHeaders().get("Authorization"));
		// A different host loads as well, but with no extra headers.
		client.shouldOverrideUrlLoading(web, "http://example.com/a.html");
		assertEquals("http://example.com/a.html", shadowOf(web).getLastLoadedUrl());
		assertTrue(shadowOf(web).getLastAdditionalHttpHeaders().isEmpty());
		client.shouldOverrideUrlLoading(web, "tel:01088886666");
		// A tel: link is handed to another activity through an Intent instead of loading in the
		// WebView.
		assertEquals("tel:01088886666", shadowOf(page).getNextStartedActivity().getDataString());
	}

	@Test
	public void pagesStartedOverHttpsKeepTheTokenOffPlainHttp() throws Exception {
		// Starts over https on 127.0.0.1. The link below uses the same host over http, so the
		// scheme drops from https to http.
		String start = "https://127.0.0.1/mobileapi/heathyManage/motion.do";
		SimpleWebView page = open(new Intent(app(), SimpleWebView.class).putExtra("URL", start).putExtra("title", "运动监测"));
		SimpleWebViewForLY board = open(new Intent(app(), SimpleWebViewForLY.class).putExtra("URL", start).putExtra("title", "医患交流"));
		// Both page classes get the same link and must both send no headers.
		for (WebView web : new WebView[]{web(page, R.id.simple_webView), web(board, R.id.simple_webView)}) {
			shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://127.0.0.1/mobileapi/heathyManage/weight.do");
			assertTrue(shadowOf(web).getLastAdditionalHttpHeaders().isEmpty());
		}
	}

	@Test
	public void aVolumeKeyLeavesTheSimplePageOpen() throws Exception {
		SimpleWebView page = open(new Intent(app(), SimpleWebView.class).putExtra("URL", IHealthClient.getPersonalBaseUrl()).putExtra("title", "运动监测"));
		page.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		assertFalse(page.isFinishing());
	}

	@Test
	public void theMessageBoardClosesOnItsGoBackLink() throws Exception {
		String board = IHealthClient.getDoctorBaseUrl() + "mLyb/mGetLybView.htm?idNum=110101199001011234";
		SimpleWebViewForLY page = open(new Intent(app(), SimpleWebViewForLY.class).putExtra("URL", board).putExtra("title", "医患交流"));
		WebView web = web(page, R.id.simple_webView);
		assertEquals(board, shadowOf(web).getLastLoadedUrl());
		// The goBack address is checked in onPageStarted, not in shouldOverrideUrlLoading.
		shadowOf(web).getWebViewClient().onPageStarted(web, "yjk://app/goBack", null);
		assertTrue(page.isFinishing());
	}

	@Test
	public void aNewsPageLoadsUnderLsAndKeepsToIt() throws Exception {
		WebViewForShowContent page = open(new Intent(app(), WebViewForShowContent.class).putExtra("URL", "newsDetail.do?newsId=1")
				.putExtra("type", "健康资讯").putExtra("title", "春季养生小知识").putExtra("imgUrl", "upload/newsImg/n1.jpg"));
		WebView web = web(page, R.id.webView);
		String loaded = shadowOf(web).getLastLoadedUrl();
		// The relative URL extra is loaded under getBaseUrlWithoutMysdapi.
		assertEquals(IHealthClient.getBaseUrlWithoutMysdapi() + "newsDetail.do?newsId=1", loaded);
		// The client returns true and the last loaded URL is unchanged, so the link to another
		// site is handled without being followed.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://example.com/"));
		assertEquals(loaded, shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void backOnTheStoresFirstPageClosesIt() throws Exception {
		WebViewForStoreActivity_ store = open(new Intent(app(), WebViewForStoreActivity_.class));
		// Nothing has been navigated yet, so there is no history and back closes the store.
		store.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		store.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(store.isFinishing());
	}
}
