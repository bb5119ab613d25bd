/*
 * Settings screen that shows the account avatar, display name and app version, and routes taps to
 * account management, a basic-records web page, an update check or a logout confirmation. onCreate
 * gets the image loader and creates the update service before any view is bound. init runs after
 * view injection and fills the views from stored preferences. Analytics page tracking starts in
 * onResume and ends in onPause. The public static INSTANCE holds this activity from onCreate until
 * onDestroy resets it to null.
 */
package cn.syritra.controller;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import cn.syritra.R;
import cn.syritra.http.IHealthClient;
import cn.syritra.log.Logger;
import cn.syritra.service.ImageLoaderService;
import cn.syritra.service.UpdateManagerService;
import cn.syritra.util.ActivityUtil;
import cn.syritra.util.DensityUtil;
import cn.syritra.util.NetworkUtils;
import cn.syritra.util.PreferenceUtils;
import cn.syritra.view.CircleImageView;

import com.alibaba.fastjson.JSON;
import com.umeng.analytics.MobclickAgent;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_setting)
public class SettingActivity extends Activity {
	private final static Logger LOGGER = Logger.getLogger(SettingActivity.class);

	ImageLoaderService myImageLoaderService;

	@ViewById(R.id.setting_account_avatar)
	protected CircleImageView mAvatar;
	@ViewById(R.id.setting_account_username)
	protected TextView mUserNameTV;
	@ViewById(R.id.setting_version_info)
	public TextView versionInfo;

	// 自动更新时使用
	UpdateManagerService mUpdateManagerService;

	/**
	 * Set in onCreate and reset to null in onDestroy.
	 */
	public static SettingActivity INSTANCE = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before a content view is set, so this comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		INSTANCE = this;

		// setUserAvatar uses this loader from init, so it must be fetched here, before views are
		// bound.
		myImageLoaderService = ActivityUtil.getApplication(this).getImageLoaderManager();
		// One update service per activity. The version row uses it, and onDestroy drops it.
		mUpdateManagerService = new UpdateManagerService(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		// The page name must match the one passed to onPageEnd in onPause for the page's visit to
		// be paired up.
		MobclickAgent.onPageStart("系统设置");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("系统设置");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mUpdateManagerService = null;
		INSTANCE = null;
	}

	@AfterViews
	protected void init() {
		try {
			// GET_CONFIGURATIONS is asked for, but only versionName is read, so the label reads
			// like "version 1.2.0". A NameNotFoundException leaves the label unchanged.
			versionInfo.setText("version "
					+ getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_CONFIGURATIONS).versionName.toString());
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		setUserAvatar();
		LOGGER.method("onResume").debug("runned");
		// The stored person-info JSON must be non-null, because setUserName calls isEmpty on it
		// before anything else.
		setUserName(PreferenceUtils.getPreferPersonInfo(this));
	}

	public void onTitleBackClicked(View view) {
		onBackPressed();
	}

	/**
	 * One handler serves four rows and branches on the clicked view's id. Any other id reaches
	 * default and does nothing.
	 */
	@Click({ R.id.setting_account_management, R.id.basic_record, R.id.setting_quit, R.id.setting_version })
	protected void onSettingClicked(View view) {
		switch (view.getId()) {
		case R.id.setting_quit:
			loginOut();
			break;
		case R.id.setting_account_management:
			startActivity(new Intent(this, PersonSettingActivity_.class));
			break;
		case R.id.basic_record:
			// Both network rows go on only when isConnectWithTip returns true; the message text is
			// passed for the offline case.
			if (NetworkUtils.isConnectWithTip(this, "网络异常，请检查")) {
				// 基本档案
				Intent intent = new Intent();
				intent.setClass(this, SimpleWebView.class);
				// The personal base URL plus "personArchives/detail.do" goes out as the "URL"
				// extra. SimpleWebView loads it and shows the "title" extra in its header.
				String url = IHealthClient.getPersonalBaseUrl() + "personArchives/detail.do";
				intent.putExtra("URL", url);
				intent.putExtra("title", "基本档案");
				startActivity(intent);
			}
			break;
		case R.id.setting_version:
			if (NetworkUtils.isConnectWithTip(this, "网络异常，请检查")) {
				// 本地应用升级
				mUpdateManagerService.checkUpdate_Passive();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Docks the thumb button against the view with the given id and slides it in over 200 ms.
	 * Checked: the on image is shown, text gravity moves right, and the thumb starts 40 dp to the
	 * right and slides back to 0. Unchecked: the off image is shown, gravity moves left, and the
	 * thumb starts 40 dp to the left.
	 */
	private void changeOnOff(ToggleButton toggle, ImageButton toggleBtn, int id, Boolean isChecked) {
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) toggleBtn.getLayoutParams();
		if (isChecked) {
			// 打开
			params.addRule(RelativeLayout.ALIGN_RIGHT, -1);
			params.addRule(RelativeLayout.ALIGN_LEFT, id);
			toggleBtn.setLayoutParams(params);
			toggleBtn.setImageResource(R.drawable.progress_thumb_selector);
			toggle.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
			TranslateAnimation animation = new TranslateAnimation(DensityUtil.dip2px(SettingActivity.this, 40f), 0, 0, 0);
			animation.setDuration(200);
			toggleBtn.startAnimation(animation);
		} else {
			// 关闭
			params.addRule(RelativeLayout.ALIGN_RIGHT, id);
			params.addRule(RelativeLayout.ALIGN_LEFT, -1);
			toggleBtn.setLayoutParams(params);
			toggleBtn.setImageResource(R.drawable.progress_thumb_off_selector);
			toggle.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
			TranslateAnimation animation = new TranslateAnimation(DensityUtil.dip2px(SettingActivity.this, -40f), 0, 0, 0);
			animation.setDuration(200);
			toggleBtn.startAnimation(animation);
		}
	}

	/**
	 * The avatar URL comes from preferences. R.drawable.avatar is handed to the options builder,
	 * and no load listener is passed.
	 */
	public void setUserAvatar() {
		myImageLoaderService.displayImage(PreferenceUtils.getPreferAvatarUrl(this), mAvatar,
				myImageLoaderService.defaultDisplayImageOptionsBuilder(R.drawable.avatar), null);
	}

	/**
	 * Shows realName when it is present and not empty, and falls back to username otherwise. With
	 * no stored info the name shows as empty. The fallback parses jsonString again, so input that
	 * JSON cannot parse fails at that point as well.
	 */
	public void setUserName(String jsonString) {
		// Example: {"realName":"","username":"u1"} yields an empty realName, so the second parse
		// shows "u1".
		String realNameString = "";
		if (!jsonString.isEmpty()) {
			realNameString = JSON.parseObject(jsonString).getString("realName");
		}
		if (!jsonString.isEmpty() && (realNameString == null || realNameString.isEmpty())) {
			realNameString = JSON.parseObject(jsonString).getString("username");
		}
		mUserNameTV.setText(realNameString);
	}

	private void loginOut() {
		// Only the positive button calls ActivityUtil.logout; the negative one just closes the
		// dialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("注销");
		builder.setMessage("您确定要注销当前用户吗？");
		builder.setInverseBackgroundForced(true);
		builder.setPositiveButton("注销", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The dialog is dismissed before the logout call runs.
				dialog.dismiss();
				ActivityUtil.logout(SettingActivity.this);
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.show();
	}

}
