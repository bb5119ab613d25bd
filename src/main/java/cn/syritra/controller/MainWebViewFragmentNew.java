/*
 * Shows a web page inside the fragment and sends a bearer-token Authorization header when loading
 * it. onAttach builds the header map and the start URL, and it runs before the views exist.
 * initView runs after the views are injected: it wires the title bar to reload the start page and
 * calls configWebViewOption. That method sets up link interception, progress display and a fixed
 * title, then does the first load. onKeyDown reports whether a back or delete key was consumed by
 * the page history.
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
import android.widget.RelativeLayout;

import cn.syritra.R;
import cn.syritra.http.IHealthClient;
import cn.syritra.util.PreferenceUtils;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_main_webview)
public class MainWebViewFragmentNew extends IHealthFragment {

	@ViewById(R.id.webView)
	public WebView showContentWebView;
	@ViewById(R.id.mProgressBar)
	public ProgressBar mProgressBar;
	@ViewById(R.id.title_bar_health_circle_rl)
	public RelativeLayout image_title;

	
	/**
	 * Start URL, set in onAttach and read by the title-bar click, the first load and the same-host
	 * check in shouldOverrideUrlLoading.
	 */
	private String loadUrl = null;
	/**
	 * Holds one header, Authorization, and is reused for every load that should carry the token.
	 */
	private Map<String, String> tokenMap;
	/**
	 * Any link whose URL contains this text anywhere is treated as a request to go back in history
	 * and is never loaded.
	 */
	private static final String BACK_URL = "jk189:back";
	/**
	 * Created on the thread that constructs the fragment and used to move JavaScript-bridge calls
	 * back onto it, because WebView calls bridge methods on a separate thread.
	 */
	private final Handler mHandler = new Handler();

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		getActivity().getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
						| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		tokenMap = new HashMap<String, String>(1);
		// The token is read only once, at attach time, so a token saved later is not sent until
		// the fragment is attached again.
		tokenMap.put("Authorization", "Bearer "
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

	@AfterViews
	public void initView() {
		mProgressBar.setMax(100);
		
		image_title.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// Tapping the title bar reloads the start page with the token header, whatever
				// page is showing.
				showContentWebView.loadUrl(loadUrl, tokenMap);
			}
			
		});
		
		configWebViewOption();
	}

	@SuppressLint({ "SetJavaScriptEnabled", "JavascriptInterface" })
	private void configWebViewOption() {
		showContentWebView.getSettings().setJavaScriptEnabled(true);
		showContentWebView.requestFocus();
		showContentWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);

		showContentWebView.setWebViewClient(new WebViewClient() {
			public void onReceivedSslError(WebView view,
					SslErrorHandler handler, SslError error) {

			}

			@Override
			public void onReceivedHttpAuthRequest(WebView view,
					HttpAuthHandler handler, String host, String realm) {
				// Cancels every HTTP authentication challenge, so the page fails instead of
				// waiting for credentials.
				handler.cancel();
			}

			// 重写父类方法，让新打开的网页在当前的WebView中显示
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// If there is no history, nothing happens, but the method still returns true, so
				// the WebView does not navigate either.
				if (url.contains(BACK_URL)) {
					if (showContentWebView.canGoBack()) {
						showContentWebView.goBack();
					}
				} else {
					mProgressBar.setVisibility(View.VISIBLE);
					// 令牌只发给与健走首页同协议、同主机的页面
					Uri link = Uri.parse(url), base = Uri.parse(loadUrl);
					view.loadUrl(url, link.getHost() != null && link.getHost().equalsIgnoreCase(base.getHost())
							&& base.getScheme().equalsIgnoreCase(link.getScheme()) ? tokenMap : new HashMap<String, String>());
				}
				// Returning true tells the WebView not to load the URL itself, since the branch
				// above already handled it.
				return true;
			}

		});
		showContentWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				mProgressBar.setProgress(newProgress);
				// The bar is hidden only on reaching 100. It is shown again each time a link is
				// intercepted.
				if (newProgress == 100) {
					mProgressBar.setVisibility(View.GONE);
				}
				super.onProgressChanged(view, newProgress);
			}

			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				// Ignores the page's own title and always shows the same fixed text.
				setTitle("职业人群健步走");
			}
		});
		// Exposed to page scripts under the name loadGoogle. clickOnAndroid posts to mHandler,
		// which then calls the page's wave() function.
		showContentWebView.addJavascriptInterface(new Object() {
			public void clickOnAndroid() {
				mHandler.post(new Runnable() {
					public void run() {
						showContentWebView.loadUrl("javascript:wave()");
					}
				});
			}

			public void changeImage(String url) {

			}

		}, "loadGoogle");
		showContentWebView.loadUrl(loadUrl, tokenMap);
	}

	/**
	 * Returns true when the key was consumed. Back goes one page back in history when there is
	 * history. Delete is always swallowed. Anything else, including back with no history, returns
	 * false so the caller can handle it.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (showContentWebView.canGoBack()) {
				showContentWebView.goBack();
				return true;
			}

		} else if (keyCode == KeyEvent.KEYCODE_DEL) {
			return true;
		}

		return false;
	}

}
