/*
 * Runs the web-based reset-password flow in a WebView that starts at the "appgetpsw.do" page under
 * the personal base URL. The WebViewClient intercepts every navigation. A URL containing
 * "syritra:back" steps back or closes the page. A URL containing the passwordReset.do address has
 * its username and token parsed and saved to preferences before the activity finishes. Any other
 * URL is loaded in place with the progress bar shown. The WebChromeClient drives the progress bar,
 * and the BACK key follows the same history-or-close rule.
 */
package cn.syritra.controller;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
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

import cn.syritra.R;
import cn.syritra.http.IHealthClient;
import cn.syritra.util.PreferenceUtils;

import com.umeng.analytics.MobclickAgent;

/**
 * 重置密码
 *
 */
public class ResetPasswordActivity extends Activity {

	private static final String BACK_URL = "syritra:back";
	private static final String Reset_url =IHealthClient.getPersonalBaseUrl() +"appgetpsw.do";
	private WebView resetWebView;
	private ProgressBar mProgressBar;
	/**
	 * Assigned this activity in onCreate, after initView has run.
	 */
	public static Context mContext;
	/**
	 * Created on the thread that builds the activity; the JavaScript bridge posts through it,
	 * because bridge methods are called off the UI thread.
	 */
	private final Handler mHandler = new Handler();
	private static final String successReset_url =IHealthClient.getPersonalBaseUrl() + "passwordReset.do";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_webview);
		initView();
		mContext = this;
		
	}

	/**
	 * 友盟统计相关代码添加:起始页面
	 */
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("重置密码"); //统计页面
		MobclickAgent.onResume(this);
	}

	/**
	 * 友盟统计相关代码添加:结束页面
	 */
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("重置密码");
		MobclickAgent.onPause(this);
	}
	

	private void initView() {
		mProgressBar = (ProgressBar) findViewById(R.id.mProgressBar);
		// Matches the 0–100 range that onProgressChanged reports.
		mProgressBar.setMax(100);

		resetWebView = (WebView) findViewById(R.id.webView);
		// The shared WebView layout's title bar is hidden on this screen.
		findViewById(R.id.webview_title).setVisibility(View.GONE);
		configWebViewOption();
	}

	@SuppressLint({ "SetJavaScriptEnabled", "JavascriptInterface" })
	private void configWebViewOption() {

		resetWebView.getSettings().setJavaScriptEnabled(true);
		resetWebView.requestFocus();
		resetWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		resetWebView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Matched with contains, so the back marker is recognised anywhere in the URL; it
				// is checked before the success address.
				if (url.contains(BACK_URL)) {
					if (resetWebView.canGoBack())
						resetWebView.goBack();
					else
						closeResetPage();
				} else if (url.contains(successReset_url)) {
					PreferenceUtils.modifyStringValueInPreferences(ResetPasswordActivity.this, "username", getUserNameByUrl(url));																			
					PreferenceUtils.modifyStringValueInPreferences(ResetPasswordActivity.this,"token",getTokenByUrl(url));
					finish();
				} else {
					mProgressBar.setVisibility(View.VISIBLE);
					view.loadUrl(url);
				}
				// Returning true stops the WebView's own load, which is why the last branch loads
				// the URL itself after showing the progress bar.
				return true;
			}

			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {

			}

			@Override
			public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
				// Every HTTP authentication request is refused.
				handler.cancel();  
			}
		});
		resetWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				mProgressBar.setProgress(newProgress);
				if (newProgress == 100) {
					mProgressBar.setVisibility(View.GONE);
				}
				super.onProgressChanged(view, newProgress);
			}
		});
		// Exposed to page scripts as "loadGoogle"; clickOnAndroid hops to the UI thread and calls
		// the page's wave() function.
		resetWebView.addJavascriptInterface(new Object() {
			@SuppressWarnings("unused")
			public void clickOnAndroid() {
				mHandler.post(new Runnable() {
					public void run() {
						resetWebView.loadUrl("javascript:wave()");
					}
				});
			}
			public void changeImage(String str) {
				
			}
		}, "loadGoogle");
		resetWebView.loadUrl(Reset_url);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// BACK steps back through the page history and closes the page at its start; a step back
		// is consumed. Other keys are passed on to super.
		switch (keyCode) {
		// DEL gets no special handling and falls through to super like any other key.
		case KeyEvent.KEYCODE_DEL:
			break;
		case KeyEvent.KEYCODE_BACK:
			if (resetWebView.canGoBack()) {
				resetWebView.goBack();
				return true;
			} else {
				closeResetPage();
			}
			break;
		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Takes the text between the first '=' and the first '&'; for example "…?username=u1&token=t9"
	 * gives "u1". Without an '&' after the first '=', substring throws
	 * StringIndexOutOfBoundsException.
	 */
	public String getUserNameByUrl(String url){
		return url.substring(url.indexOf("=")+1, url.indexOf("&"));
	}
	
	/**
	 * Takes everything after the last '='; for the URL above this gives "t9".
	 */
	public String getTokenByUrl(String url){
		return url.substring(url.lastIndexOf("=")+1, url.length());
	}	
	
	public void closeResetPage(){
		finish();
	}
}
