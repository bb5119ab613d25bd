/*
 * Shows one web page whose start URL and header title come from the launching intent's "URL" and
 * "title" extras. onCreate builds a one-entry Authorization header from the stored token. initView
 * then reads the extras, and configWebViewOption wires the clients and loads the start page with
 * that header. Later navigations pass through shouldOverrideUrlLoading, where headersFor decides
 * whether the header goes along. The chrome client drives the progress bar.
 */
package cn.syritra.controller;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.syritra.R;
import cn.syritra.log.Logger;
import cn.syritra.util.PreferenceUtils;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * Web page activity that sends the stored token only to the scheme and host of the starting URL.
 * It cancels HTTP auth and SSL error challenges, and hands tel: links to the dialer.
 */
public class SimpleWebView extends Activity {
	private final static Logger LOGGER = Logger.getLogger(WebViewForShowContent.class);
	private final static String BACK_URL = "syritra:back";

	private WebView showContentWebView;
	private ProgressBar mProgressBar;
	private String loadUrl = null;

	private TextView mTitleView;

	/**
	 * Static field holding the most recently created instance, set in onCreate.
	 */
	public static Context mContext;
	private Map<String, String> tokenMap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_simple_webview);

		mContext = this;
		// Holds a single entry. A stored token "abc" gives the value "Bearer abc". It is read
		// once, so a token changed later is not picked up by this screen.
		tokenMap = new HashMap<String, String>(1);
		tokenMap.put("Authorization", "Bearer " + PreferenceUtils.getPreferToken(this));
		initView();
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("webView页面");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("webView页面");
		MobclickAgent.onPause(this);
	}

	/**
	 * 初始化数据
	 */
	private void initView() {
		final Intent intent = this.getIntent();
		// A missing "title" extra makes this equals call throw. An exact match forces landscape.
		if (intent.getExtras().getString("title").equals("慈铭体检")) {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}

		// loadUrl is both the first page and the base that headersFor compares every later link
		// against.
		loadUrl = intent.getExtras().getString("URL");
		LOGGER.method("initView").debug(loadUrl);

		mProgressBar = (ProgressBar) findViewById(R.id.simple_progress);
		mTitleView = (TextView) findViewById(R.id.simple_webview_title_tv);
		// 100 matches the 0 to 100 range WebChromeClient reports.
		mProgressBar.setMax(100);
		mTitleView.setText(intent.getExtras().getString("title"));

		showContentWebView = (WebView) findViewById(R.id.simple_webView);
		configWebViewOption();
	}

	/**
	 * 设置WebView的一些参数
	 */
	@SuppressLint({ "SetJavaScriptEnabled", "JavascriptInterface" })
	private void configWebViewOption() {

		showContentWebView.getSettings().setSupportZoom(true);
		showContentWebView.getSettings().setBuiltInZoomControls(true);
		// JavaScript is needed for the javascript: URL below and for the page to call the bridge
		// object.
		showContentWebView.getSettings().setJavaScriptEnabled(true);
		showContentWebView.requestFocus();

		showContentWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		showContentWebView.setWebViewClient(new WebViewClient() {
			@Override
			public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
				handler.cancel();
			}

			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
				handler.cancel();
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {

				// Shown on each intercepted navigation. The chrome client hides it once progress
				// reaches 100.
				mProgressBar.setVisibility(View.VISIBLE);
				if (url.startsWith("tel:")) {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					startActivity(intent);

				} else {
					// Links inside the page get the Authorization header only when their scheme
					// and host match the start page's.
					view.loadUrl(url, headersFor(url));
				}
				// Returning true means the WebView does not load the URL itself; the explicit
				// loadUrl above loads it with the chosen headers.
				return true;
			}
		});

		showContentWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {

				mProgressBar.setProgress(newProgress);
				if (newProgress == 100) {
					mProgressBar.setVisibility(View.GONE);
				}
				super.onProgressChanged(view, newProgress);
			}
		});
		// Exposed to page scripts as "loadGoogle". clickOnAndroid posts to mHandler because bridge
		// calls arrive off the UI thread, and the WebView must be touched on the UI thread.
		showContentWebView.addJavascriptInterface(new Object() {
			public void clickOnAndroid() {
				mHandler.post(new Runnable() {
					public void run() {
						showContentWebView.loadUrl("javascript:wave()");
					}
				});
			}

			public void changeImage(String msg) {}

		}, "loadGoogle");
		// Passing true also clears disk-cached files before the first load.
		showContentWebView.clearCache(true);// android加载之前清除缓存
		showContentWebView.loadUrl(loadUrl, tokenMap);

	}

	/**
	 * Created during construction on the main thread, so its posts run there.
	 */
	private final Handler mHandler = new Handler();

	/**
	 * The scheme and host comparisons ignore case. A URL with no host, such as about:blank, or a
	 * null loadUrl, gets an empty header map.
	 */
	private Map<String, String> headersFor(String url) {
		// Example: a link on the same host but with http, where the start page used https, gets
		// the empty map.
		String host = Uri.parse(url).getHost();
		String baseHost = loadUrl == null ? null : Uri.parse(loadUrl).getHost();
		if (host != null && host.equalsIgnoreCase(baseHost)
				&& Uri.parse(loadUrl).getScheme().equalsIgnoreCase(Uri.parse(url).getScheme())) {
			return tokenMap;
		}
		return new HashMap<String, String>();
	}

	/**
	 * 后退键监听事件
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Delete is consumed and does nothing. Back steps back or closes; other keys keep their
		// normal action.
		if (keyCode == KeyEvent.KEYCODE_DEL) {

		} else if (keyCode == KeyEvent.KEYCODE_BACK && showContentWebView.canGoBack()) {
			// Back with history only steps back. With no history, the next branch closes the
			// screen.
			showContentWebView.goBack();
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			closeWebView();
		} else {
			return super.onKeyDown(keyCode, event);
		}
		return true;

	}

	/**
	 * Steps back if there is history. Otherwise it finishes, and starts SplashActivity in a new
	 * task when IHealthActivity.INSTANCE is null.
	 */
	private void closeWebView() {
		if (showContentWebView.canGoBack()) {
			showContentWebView.goBack();
		} else {
			this.finish();
			if (IHealthActivity.INSTANCE == null) {
				Intent intent = new Intent(this, SplashActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			}
		}
	}

	/**
	 * Takes the same path as Back: history first, then close.
	 */
	public void onTitleBackClicked(View view) {
		closeWebView();
	}

}
