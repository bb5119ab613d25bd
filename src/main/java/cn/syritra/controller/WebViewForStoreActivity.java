/*
 * Shows the store page in an annotation-built web view: onCreate takes the address from
 * IHealthClient.getStoreURL, and after view injection initView configures the web view and loads
 * it. In-page navigation is handled here, so links carrying the back marker step back through
 * history and others load in the same view with the progress bar shown again. The back key walks
 * web history before default handling, and analytics page start and end calls bracket onResume and
 * onPause.
 */
package cn.syritra.controller;

import android.annotation.SuppressLint;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import cn.syritra.R;
import cn.syritra.http.IHealthClient;
import cn.syritra.log.Logger;

import com.umeng.analytics.MobclickAgent;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_webviewforstore)
public class WebViewForStoreActivity extends FragmentActivity {
	private static final Logger LOGGER = Logger
			.getLogger(WebViewForStoreActivity.class);
	/**
	 * Any requested URL containing this marker steps back in history instead of loading.
	 */
	private static final String BACK_URL = "syritra:back";

	@ViewById(R.id.webView)
	public WebView showContentWebView;
	@ViewById(R.id.mProgressBar)
	public ProgressBar mProgressBar;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		loadUrl = IHealthClient.getStoreURL();
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("健康商城");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("健康商城");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@AfterViews
	public void initView() {
		mProgressBar.setMax(100);
		LOGGER.method("initView").debug(loadUrl);
		configWebViewOption();

	}

	private final Handler mHandler = new Handler();

	@SuppressLint({ "SetJavaScriptEnabled", "JavascriptInterface" })
	private void configWebViewOption() {
		showContentWebView.getSettings().setJavaScriptEnabled(true);
		showContentWebView.requestFocus();
		showContentWebView
				.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);

		showContentWebView.setWebViewClient(new WebViewClient() {

			@Override
			public void onReceivedSslError(WebView view,
					SslErrorHandler handler, SslError error) {

			}

			@Override
			public void onReceivedHttpAuthRequest(WebView view,
					HttpAuthHandler handler, String host, String realm) {
				handler.cancel();
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Matches with contains, so the marker may sit anywhere in the URL; with no
				// history, such a link does nothing.
				if (url.contains(BACK_URL)) {
					if (showContentWebView.canGoBack()) {
						showContentWebView.goBack();
					}

				} else {
					// The bar is shown again because onProgressChanged hides it at 100 after each
					// load.
					mProgressBar.setVisibility(View.VISIBLE);
					view.loadUrl(url);
				}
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
		// Exposed to page script as loadGoogle; clickOnAndroid posts a call to the page's wave
		// function onto the UI thread through mHandler.
		showContentWebView.addJavascriptInterface(new Object() {

			public void clickOnAndroid() {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						showContentWebView.loadUrl("javascript:wave()");
					}
				});

			}

			public void changeImage(String path) {

			}
		}, "loadGoogle");
		showContentWebView.loadUrl(loadUrl);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// DEL is always consumed. Back is consumed only while web history exists; otherwise the
		// default back handling finishes the activity.
		switch (keyCode) {
		case KeyEvent.KEYCODE_DEL:
			return true;

		case KeyEvent.KEYCODE_BACK:
			if (showContentWebView.canGoBack()) {
				showContentWebView.goBack();
				return true;
			}
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Written in onCreate and read in initView and configWebViewOption.
	 */
	private String loadUrl = null;

}
