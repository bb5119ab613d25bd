/*
 * Shows a web page from the "URL" extra, with the page's own document title in the header, and
 * returns RESULT_LYTS to its caller when it closes. The start page loads with an Authorization
 * header built once in onCreate. headersFor attaches that header to later navigations only on the
 * start page's scheme and host. onPageStarted closes the screen when a yjk-scheme URL's last path
 * segment is goBack. The Back key and closeWebView both step through history before finishing.
 */
package cn.syritra.controller;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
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
import cn.syritra.util.ActivityUtil;
import cn.syritra.util.PreferenceUtils;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * 独立的WebView，标题取自页面标题
 * 当加载以 yjk: 开头、以 /goBack 结尾的链接时，直接 closeWebView
 */

public class SimpleWebViewForLY extends Activity {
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
	/**
	 * Created on the main thread, so the bridge's posted Runnable runs there.
	 */
	private final Handler mHandler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_simple_webview);

		mContext = this;
		tokenMap = new HashMap<String, String>(1);
		// The token is read once here. headersFor sends it only to the start URL's scheme and host.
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
		Intent intent = this.getIntent();
		// A missing "URL" extra leaves loadUrl null. headersFor then returns an empty map for
		// every link.
		loadUrl = intent.getExtras().getString("URL");

		mProgressBar = (ProgressBar) findViewById(R.id.simple_progress);
		mTitleView = (TextView) findViewById(R.id.simple_webview_title_tv);
		// 100 matches the 0 to 100 range WebChromeClient reports.
		mProgressBar.setMax(100);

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

				// Shown on each intercepted navigation and hidden by the chrome client at 100.
				mProgressBar.setVisibility(View.VISIBLE);
				if (url.startsWith("tel:")) {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					startActivity(intent);

				} else {
					view.loadUrl(url, headersFor(url));
				}
				// True stops the WebView loading the URL itself; the loadUrl above carries the
				// chosen headers.
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				
				Log.d("--URL--", url+"==");
				// "yjk:x/goBack" splits to "yjk" first and ends in "goBack", so the screen closes.
				// "yjk:goBack" has no slash, so substring(0) keeps the whole URL and nothing
				// happens. A trailing query such as "/goBack?a=1" does not match either.
				String[] parts = url.split(":");
				if (parts[0].equals("yjk")) {
					int lastSlash = url.lastIndexOf("/");
					String lastSegment = url.substring(lastSlash + 1, url.length());
					if (lastSegment.equals("goBack")) {
						// With history, this steps back instead of finishing.
						closeWebView();
						
					}
				}
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				// The header stays empty until the first page finishes, then shows each finished
				// page's document title.
				mTitleView.setText(view.getTitle());
				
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
		// Page scripts reach this bridge as "loadGoogle". clickOnAndroid hops to the UI thread
		// through mHandler before touching the WebView.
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
		showContentWebView.clearCache(true);// android加载之前清除缓存
		// Only this first load sends tokenMap directly; later loads go through headersFor.
		showContentWebView.loadUrl(loadUrl, tokenMap);

	}

	/**
	 * 后退键监听事件
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Every key is consumed: Delete does nothing, and Back with history steps back. Anything
		// else finishes with RESULT_LYTS and an intent for IHealthActivity as result data, without
		// the SplashActivity relaunch that closeWebView does.
		if (keyCode == KeyEvent.KEYCODE_DEL) {
		} else if (keyCode == KeyEvent.KEYCODE_BACK && showContentWebView.canGoBack()) {
			showContentWebView.goBack();
		} else {
			Intent intent=new Intent(this, IHealthActivity.class);
			setResult(ActivityUtil.RESULT_LYTS, intent);
			finish();
		}
		return true;

	}

	
	
	/**
	 * Host and scheme comparisons ignore case. A URL with no host, or a null loadUrl, gets a new
	 * empty map.
	 */
	private Map<String, String> headersFor(String url) {
		String host = Uri.parse(url).getHost();
		String baseHost = loadUrl == null ? null : Uri.parse(loadUrl).getHost();
		if (host != null && host.equalsIgnoreCase(baseHost)
				&& Uri.parse(loadUrl).getScheme().equalsIgnoreCase(Uri.parse(url).getScheme())) {
			return tokenMap;
		}
		return new HashMap<String, String>();
	}

	private void closeWebView() {
		if (showContentWebView.canGoBack()) {
			showContentWebView.goBack();
		} else {
			// The result must be set before finish so the caller receives RESULT_LYTS.
			setResult(ActivityUtil.RESULT_LYTS);
			this.finish();
			// When no IHealthActivity instance is held, SplashActivity is started in a new task.
			if (IHealthActivity.INSTANCE == null) {
				Intent intent = new Intent(this, SplashActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);

			}

		}
	}

	/**
	 * Same path as the goBack URL: history first, then finish with the result.
	 */
	public void onTitleBackClicked(View view) {
		closeWebView();
	}

	
	
	
}
