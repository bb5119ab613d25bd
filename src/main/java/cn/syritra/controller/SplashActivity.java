package cn.syritra.controller;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import cn.syritra.util.PreferenceUtils;

/**
 * 启动页：已保存token时进入主界面，否则进入登录界面
 */
public class SplashActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A stale token is not checked here; the first request then answers 401, which logs out.
		if (PreferenceUtils.getPreferToken(this) != null) {
			startActivity(new Intent(this, IHealthActivity.class));
		} else {
			// No extras: the login screen expects "onRestar" in any extras it gets.
			startActivity(new Intent(this, LoginActivity_.class));
		}
		// Finished so that pressing back on the next screen does not return to this page.
		finish();
	}
}
