/*
 * Displays a server page at the base URL joined with the intent's URL extra, titled with the type
 * extra, with a progress bar that hides once loading reaches 100. For two type labels the image
 * path is kept, so onSharedClicked can pass a title, text, image and rewritten share address to
 * SocialService and open the share panel. Closing finishes the activity and starts the splash
 * screen when the main activity is gone. onActivityResult passes results on to the social
 * library's sign-on handler.
 */
package cn.syritra.controller;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.syritra.R;
import cn.syritra.http.IHealthClient;
import cn.syritra.log.Logger;
import cn.syritra.service.SocialService;
import cn.syritra.util.ActivityUtil;
import cn.syritra.view.ObservableWebView;

import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.UMSsoHandler;

public class WebViewForShowContent extends Activity {
	private static final Logger LOGGER = Logger
			.getLogger(WebViewForShowContent.class);
	private static final String BACK_URL = "syritra:back";
	private ObservableWebView showContentWebView;
	private String loadUrl = null;
	private String imgUrl = null;
	private String urlType = null;
	private SocialService mSocialService;
	private RelativeLayout sharedLayout;
	private ProgressBar mProgressBar;
	private TextView mTitleView;
	/**
	 * Holds the most recently created instance for code outside this activity and is set at the
	 * end of onCreate.
	 */
	public static Context mContext;
	/**
	 * Created on the main thread, so posts from the script bridge, which is called off that
	 * thread, reach the UI thread.
	 */
	private final Handler mHandler = new Handler();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_webview);
		mSocialService = ActivityUtil.getApplication(this).getSocialService(
				this);
		initView();
		mContext = this;
	}

	private void initView() {

		Intent intent = getIntent();
		// The URL extra is appended to the base as it is; the intent must carry extras, and a
		// missing URL extra puts the text null at the end.
		loadUrl = IHealthClient.getBaseUrlWithoutMysdapi() + intent.getExtras().getString("URL");
		urlType = intent.getExtras().getString("type");
		LOGGER.method("initView").debug(loadUrl);
		sharedLayout = (RelativeLayout) findViewById(R.id.webview_title_bar_shared);
		mProgressBar = (ProgressBar) findViewById(R.id.mProgressBar);

		mTitleView = (TextView) findViewById(R.id.webview_title_tv);
		mProgressBar.setMax(100);
		mTitleView.setText(urlType);
		// Only these two type labels keep the image path that onSharedClicked needs, and other
		// types leave imgUrl null.
		if ("健康资讯".equals(urlType) || "官方赛事".equals(urlType)) {
			sharedLayout.setVisibility(View.GONE);
			imgUrl = intent.getExtras().getString("imgUrl");
		} else {
			sharedLayout.setVisibility(View.GONE);
		}
		showContentWebView = (ObservableWebView) findViewById(R.id.webView);
		configWebViewOption();

	}

	@SuppressLint({ "SetJavaScriptEnabled", "JavascriptInterface" })
	private void configWebViewOption() {
		showContentWebView.getSettings().setJavaScriptEnabled(true);
		showContentWebView.requestFocus();
		showContentWebView
				.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);

		showContentWebView.setWebViewClient(new WebViewClient() {

			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler,
					SslError error) {
			}

			@Override
			public void onReceivedHttpAuthRequest(WebView view,
					HttpAuthHandler handler, String host, String realm) {
				handler.cancel();
			}

			// Returning true without loading means links followed inside the page never navigate,
			// so only the initial loadUrl is shown.
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				return true;
			}
		});

		showContentWebView.setWebChromeClient(new WebChromeClient() {

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				mProgressBar.setProgress(newProgress);
				// Once hidden at 100 the bar is not shown again here, since no later navigation
				// gets loaded.
				if (newProgress == 100) {
					mProgressBar.setVisibility(View.GONE);
				}
				super.onProgressChanged(view, newProgress);
			}
		});
		// Exposed to page script as loadGoogle; clickOnAndroid posts a call to the page's own wave
		// function.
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
		// Every key is consumed: delete is ignored, back walks web history before closing, and any
		// other key closes the screen.
		switch (keyCode) {
		case KeyEvent.KEYCODE_DEL:
			break;

		case KeyEvent.KEYCODE_BACK:
			if (showContentWebView.canGoBack()) {
				showContentWebView.goBack();
			} else {
				closeWebView();
			}
			break;

		default:
			closeWebView();
			break;
		}
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The request code selects the social library's sign-on handler, and when no handler is
		// registered for that code nothing is forwarded.
		UMSsoHandler ssoHandler = mSocialService.getUmSocialService().getConfig()
				.getSsoHandler(requestCode);
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

	private void closeWebView() {
		finish();
		// finish runs first, and if the main activity's static instance is null, the splash screen
		// is started in a new task so the app restarts from its entry.
		if (IHealthActivity.INSTANCE == null) {
			Intent intent = new Intent(this, SplashActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		}
	}

	public void onTitleBackClicked(View view) {
		closeWebView();
	}

	public void onSharedClicked(View view) {
		Bundle bd = getIntent().getExtras();

		LOGGER.method("onSharedClicked").debug(
				IHealthClient.getBaseUrlWithoutMysdapi() + imgUrl);
		// The two labels differ in image base and in how the page path becomes a share path:
		// newsDetail becomes share/healthyNews and activitysDetailWithUserId becomes
		// activitysDetailShare, with every occurrence replaced. Other labels share nothing.
		if ("健康资讯".equals(urlType)) {
			mSocialService.setShareContent(bd.getString("title"),
					bd.getString("content"), new UMImage(this, IHealthClient
							.getBaseUrlWithoutMysdapi() + imgUrl), loadUrl.replace("newsDetail","share/healthyNews"), this,
					false);
			mSocialService.getUmSocialService().openShare(this, false);
		}
		if ("官方赛事".equals(urlType)) {
			mSocialService.setShareContent(bd.getString("title"),
					bd.getString("content"), new UMImage(this, IHealthClient
							.getBaseUrlWithoutMobileapi() + imgUrl), loadUrl.replace("activitysDetailWithUserId","activitysDetailShare"), this,
					false);
			mSocialService.getUmSocialService().openShare(this, false);
		}
	}

}
