/*
 * Hosts the main web page in a WebView. onAttach sets the soft-input mode, builds a one-entry
 * header map with a bearer token from preferences and reads the start URL; initView then sets up
 * the WebView and loads that URL with the header. The WebViewClient handles every link itself: it
 * sends the token header only to URLs with the same scheme, host and port as the start URL, and
 * treats a URL that contains BACK_URL as going back in history. A chrome client drives the
 * progress bar and the title, and onResume and onPause report the page start and end to analytics.
 */
package cn.syritra.controller;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import cn.syritra.R;
import cn.syritra.http.IHealthClient;
import cn.syritra.log.Logger;
import cn.syritra.util.PreferenceUtils;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_mainwebview)
public class MainWebViewFragment extends IHealthFragment {
	private static final Logger LOGGER = Logger
			.getLogger(MainWebViewFragment.class);

	/**
	 * Any requested URL that contains this text goes back in history instead of loading.
	 */
	private static final String BACK_URL = "syritra:back";
	private String loadUrl = null;

	private final Handler mHandler = new Handler();

	private Map<String, String> tokenMap;
	
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		getActivity()
				.getWindow()
				.setSoftInputMode(
						WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
								| WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

		// The token is read once on attach, so a token changed later is used only after the
		// fragment attaches again.
		tokenMap = new HashMap<String, String>(1);
		tokenMap.put("Authorization",
				"Bearer "
						+ PreferenceUtils.getPreferToken(getActivity()));

		loadUrl = IHealthClient.getMainWebviewUrl();
	}


	@Override
	public void onResume() {
		
		super.onResume();
		MobclickAgent.onPageStart("赛事活动");
	   
	}


	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("赛事活动");
	}
	
	
	@ViewById(R.id.mProgressBar)
	public ProgressBar mProgressBar;

	@ViewById(R.id.webView)
	public WebView showContentWebView;

	@AfterViews
	public void initView() {
		mProgressBar.setMax(100);
		LOGGER.method("initView").debug(loadUrl);
		configWebViewOption();
	}

	@SuppressLint({ "SetJavaScriptEnabled", "JavascriptInterface" })
	private void configWebViewOption() {

		showContentWebView.getSettings().setJavaScriptEnabled(true);
		
		showContentWebView.requestFocus();
		showContentWebView
				.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);

		showContentWebView.setWebViewClient(new WebViewClient() {

			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler,
					SslError error) {

			}

			@Override
			public void onReceivedHttpAuthRequest(WebView view,
					HttpAuthHandler handler, String host, String realm) {

				// Cancels every HTTP auth challenge instead of asking for credentials.
				handler.cancel();
			}
			
			
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true for every URL means the WebView never navigates on its own, and
				// each load is made here. With no history, the back URL does nothing.
				if (url.contains(BACK_URL)) {
					if (showContentWebView.canGoBack()) {
						showContentWebView.goBack();
					} 
				} else {
					mProgressBar.setVisibility(View.VISIBLE);
					// The token header goes only to the start URL's origin; a link on the same
					// host but another port gets a plain load.
					if (isMainWebviewHost(url)) {
						view.loadUrl(url, tokenMap);
					} else {
						view.loadUrl(url);
					}
				}
				return true;
			}
			
		});
		
		showContentWebView.setWebChromeClient(new WebChromeClient() {

			@Override
			public void onProgressChanged(WebView view, int newProgress) {

				mProgressBar.setProgress(newProgress);
				// The bar hides only at 100, and shouldOverrideUrlLoading shows it again for the
				// next load.
				if (newProgress == 100) {
					mProgressBar.setVisibility(View.GONE);
				}
				super.onProgressChanged(view, newProgress);
			}

			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				// Sends each page title to setTitle so the screen follows the page.
				setTitle(title);
			}
		});

			
		// 处理Javascript的交互性
		showContentWebView.addJavascriptInterface(new Object() {
			@SuppressWarnings("unused")
			// Html中JS调用
			public void changeImage(String imageUrl) {
				
			}
			
			@SuppressWarnings("unused")
			// Html中JS调用
			public void clickOnAndroid() {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						showContentWebView
								.loadUrl("javascript:wave()");
					}
				});
			}
		}, "loadGoogle");
		
		// The first load carries the token header, like later loads to the same origin.
		showContentWebView.loadUrl(loadUrl, tokenMap);
	}

	private boolean isMainWebviewHost(String url) {
		// A null start URL or target counts as a different origin, so no header is sent.
		if (loadUrl == null || url == null) {
			return false;
		}
		Uri base = Uri.parse(loadUrl);
		Uri target = Uri.parse(url);
		return base.getHost() != null
				&& base.getHost().equalsIgnoreCase(target.getHost())
				&& base.getScheme() != null
				&& base.getScheme().equalsIgnoreCase(target.getScheme())
				&& base.getPort() == target.getPort();
	}

	/**
	 * Deletes are consumed. Back moves through the web history while there is one, and otherwise
	 * returns false so the caller handles the key.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_DEL) {
			return true;
		} else {
			if ((keyCode == KeyEvent.KEYCODE_BACK)
					&& showContentWebView.canGoBack()) {
				showContentWebView.goBack();
				return true;
			}
		}
		return false;
	}
}
