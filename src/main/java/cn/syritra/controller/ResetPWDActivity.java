/*
 * Lets a signed-in user set a new password. The two entered values must be non-empty and equal;
 * they are then sent with the username from the launching Intent to the person service, and a
 * loading indicator stays up until the response handler runs. A success reply of "1" shows a
 * message and restarts at the login screen. A failure shows the reply, clears the saved token and
 * may pass an integer code on to login-error handling. Page start and end are reported for
 * analytics on resume and pause.
 */
package cn.syritra.controller;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import cn.syritra.R;
import cn.syritra.dao.ResponseHandler;
import cn.syritra.log.Logger;
import cn.syritra.service.PersonService;
import cn.syritra.util.ActivityUtil;
import cn.syritra.util.LoadingUtil;
import cn.syritra.util.NetworkUtils;
import cn.syritra.util.PreferenceUtils;
import cn.syritra.util.PromptUtil;
import cn.syritra.view.ClearEditText;

import com.umeng.analytics.MobclickAgent;

import java.util.Timer;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * 个人中心-修改密码
 *
 */
@EActivity(R.layout.activity_reset_pwd)
public class ResetPWDActivity extends Activity  {

	private static final Logger LOGGER = Logger.getLogger(ResetPWDActivity.class);

	// 确定
	@ViewById(R.id.reset_password_btn)
	protected Button mResetBtn;

	@ViewById(R.id.reset_newpassword)
	protected ClearEditText mNewPassWord;

	@ViewById(R.id.reset_newpassword_again)
	protected ClearEditText mNewPassWord_Again;

	private PersonService mPersonService;

	/**
	 * Holds the text of the last success reply; only "1" counts as a completed reset.
	 */
	private String mResult = "";

	/**
	 * Read from the "username" extra in onCreate, so the launching Intent must carry extras or
	 * getExtras() yields nothing to read from.
	 */
	private String uname;

	/**
	 * Created in onCreate and cancelled in onDestroy; no task is scheduled on it here.
	 */
	private Timer mTimer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before any content view is attached.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		mPersonService = ActivityUtil.getApplication(this).getPersonService(this);
		mTimer = new Timer();
		uname = getIntent().getExtras().getString("username");
	}

	/**
	 * The checks run in order and the first one that fails shows its prompt and stops; for example
	 * "abc" and "abd" pass both empty checks and hit the mismatch prompt. The request goes out
	 * only when connected, otherwise only the network tip is shown.
	 */
	public void onResetPassWord(View view) {
		{
			String newpassword = mNewPassWord.getText().toString();
			String newpasswordagain = mNewPassWord_Again.getText().toString();

			if (newpassword.isEmpty()) {
				PromptUtil.show(this, "输入密码不能为空");
			} else if (newpasswordagain.isEmpty()) {
				PromptUtil.show(this, "再次输入密码不能为空");
			} else if(!newpassword.equals(newpasswordagain)) {
				PromptUtil.show(this, "两次输入密码不相同");		
			} else {
				LOGGER.method("onResetPassWord").debug("runned");
				if (NetworkUtils.isConnectWithTip(this, "亲，您未联网哦")) {
					// Dismissed by whichever handler callback runs.
					LoadingUtil.show(this);
					mPersonService.resetPassword(uname, newpassword, getResponseHandler());
				}
			}
		}
	}

	private ResponseHandler getResponseHandler() {
		return new ResponseHandler() {
			@Override
			public void onRequestSucceeded(Object data) {
				LoadingUtil.dismiss();
				mResult = data.toString();
				// Any other success reply, such as "0", just dismisses the loading indicator with
				// no message.
				if (mResult.equals("1")) {
					showMsg("修改成功！");
					startOtherActivity(LoginActivity_.class);
				}
				
			}

			@Override
			public void onRequestFailed(Object data) {
				LoadingUtil.dismiss();
				showMsg(data.toString());
				// The saved token is cleared on every failure, whatever the reply.
				PreferenceUtils.modifyStringValueInPreferences(ResetPWDActivity.this, "token", null);
				try {
					// A non-Integer reply makes the cast throw, and the catch below shows its text
					// instead. An Integer such as 3 goes on to onLoginError, while -1 stops here.
					if((Integer) data>-1){
						super.onLoginError(IHealthActivity.INSTANCE,data);
					}
				} catch (Exception e) {
					PromptUtil.show(IHealthActivity.INSTANCE, data.toString());
				}
					
			}
		};
	}

	/**
	 * 友盟统计相关代码添加:起始页面
	 */
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("修改密码"); //统计页面
		MobclickAgent.onResume(this);
	}

	/**
	 * 友盟统计相关代码添加:结束页面
	 */
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("修改密码");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mTimer.cancel();
	}

	private void startOtherActivity(Class<?> cls) {
		// The login screen opens only if the device is still online. Otherwise only the network
		// tip is shown. It replaces the login, forgot-password and reset screens beneath it.
		if (NetworkUtils.isConnectWithTip(this, "亲，您未联网哦")) {
			Intent intent = new Intent();
			intent.setClass(this, cls);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(intent);
		}
	}

	private void showMsg(String message) {
		PromptUtil.show(this, message);
	}

}
