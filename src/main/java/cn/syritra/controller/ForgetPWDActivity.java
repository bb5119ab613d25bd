/*
 * Handles the first step of a password reset. It asks the server for a verification code for a
 * username, keeps the returned code, and checks the typed code against it locally. If the check
 * passes, it opens ResetPWDActivity_ with the username. A successful code request disables the
 * fetch button and starts a one-second countdown on a Timer thread. Each tick is passed to the
 * Handler, which updates the button text and re-enables the button at the end.
 */
package cn.syritra.controller;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import java.util.TimerTask;
import java.util.regex.Pattern;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_forget_pwd)
public class ForgetPWDActivity extends Activity {
	private static final Logger LOGGER = Logger.getLogger(ForgetPWDActivity.class);
	@ViewById(R.id.forget_username)
	protected ClearEditText mUserNameView;
	@ViewById(R.id.forget_check_code)
	protected ClearEditText mCheckCodeView;
	/**
	 * Shared by every countdown task. It is cancelled in onDestroy, which discards any task still
	 * scheduled.
	 */
	private Timer mTimer;
	private Handler handler;
	/**
	 * Code returned by the last successful request. The typed code must equal it before the reset
	 * screen opens.
	 */
	private String mCheckCode = "";
	/**
	 * Seconds left in the countdown. The timer task writes it, and each successful request resets
	 * it to 45.
	 */
	private int interval = 45;
	private PersonService mPersonService;
	@ViewById(R.id.forget_check_code_btn)
	protected Button mFetchCodeBtn;
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		mPersonService = ActivityUtil.getApplication(this).getPersonService(this);
		mTimer = new Timer();
		// Created on the main thread, so messages sent from the timer thread are handled on the UI
		// thread, where the button may be changed. A what of 0 shows the seconds left from arg1; a
		// what of 1 restores the label and enables the button.
		handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
					case 0:
						mFetchCodeBtn.setText(msg.arg1+"s后，可\n重新获取");
						break; 
					case 1:
						mFetchCodeBtn.setText("获取验证码");
						mFetchCodeBtn.setEnabled(true);
						break;
				}
			}
		};
		
    }
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("重置密码");
		MobclickAgent.onResume(this);
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("重置密码");
		MobclickAgent.onPause(this);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mTimer.cancel();
	}

	/**
	 * 启动其他界面
	 */
	private void startOtherActivity(Class<?> otherActivity, String username) {
		// The connection check here only gates moving to the next screen. No request is made.
		if (NetworkUtils.isConnectWithTip(this, "亲，您未联网哦")) {
			Intent intent = new Intent();
			intent.setClass(this, otherActivity);
			Bundle bundle = new Bundle();
			bundle.putString("username", username);
			intent.putExtras(bundle);
			startActivity(intent);
		}
	}
	/**
	 * 获取验证码按钮
	 * @param view
	 */
	public void onBackPassWordClicked(View view) {
		//获取验证码,本地验证
		String usern=mUserNameView.getText().toString();
	     // Length is checked on the untrimmed text, while the trimmed form is what gets sent.
	     if(usern.isEmpty()){
	      	 PromptUtil.show(this, "用户名不能为空");
		 } else if (usern.length()<5||usern.length()>20) {
		      PromptUtil.show(this, "用户名长度应为 5~20 位");
		}else{
			LOGGER.method("onBackPassWordClicked").debug("runned");
			String username = mUserNameView.getText().toString().trim();
			if (NetworkUtils.isConnectWithTip(this, "亲，您未联网哦")) {
				LoadingUtil.show(ForgetPWDActivity.this);
				mPersonService.sendAuthCodeByUsername(username, getResponseHandler(username));
			}
		}
	}
	
	public void onGoToReset(View view){
		        String usern=mUserNameView.getText().toString();
			    String acode=mCheckCodeView.getText().toString();
	            if (isValidateInfo(usern,acode)) {
					startOtherActivity(ResetPWDActivity_.class, usern);
				}
	}
	//获取验证码请求的回调
	private ResponseHandler getResponseHandler(final String username) {
		return new ResponseHandler() {
			@Override
			public void onRequestSucceeded(Object data) {
				LoadingUtil.dismiss();
				mCheckCode = data.toString();
				// Restarted at 45 for each new code.
				interval = 45;
				mFetchCodeBtn.setEnabled(false);
				TimerTask task = new TimerTask() {
					@Override
					public void run() {
						Message message = new Message();
						message.arg1 = interval;
						// Traced from 45, the ticks for 45 down to 2 show the seconds left. The
						// tick for 1 sends what 1 and cancels the task, about 44 seconds after the
						// first tick, which runs at once.
						if (interval > 1) {
							message.what = 0;
						} else {
							message.what = 1;
							// 倒计时结束，停止本任务
							cancel();
						}
						handler.sendMessage(message);
						// Decremented after sending, so each message carries the value from before
						// this tick.
						interval--;
					}
				};
				mTimer.schedule(task, 0, 1000);
			}
			@Override
			public void onRequestFailed(Object data) {
				LoadingUtil.dismiss();
                PromptUtil.show(ForgetPWDActivity.this, data.toString());
				// A failed code request also clears the stored token.
				PreferenceUtils.modifyStringValueInPreferences(
						ForgetPWDActivity.this, "token", null);
				 try {
				    	// Integer codes of 0 or more go to onLoginError against
				    	// IHealthActivity.INSTANCE. Non-Integer data fails the cast and is shown
				    	// again as a prompt there.
				    	if((Integer)data>-1){
					          super.onLoginError(IHealthActivity.INSTANCE, data);
				    	}
				    } catch (Exception e) {
                        PromptUtil.show(IHealthActivity.INSTANCE, data.toString());
				    }
			}
		};
	}
	/** 检测账号信息是否有效 */
	private boolean isValidateInfo(String username,String checkCode) {
		String tip = "";
		boolean mIsCanLogin = false;
		// Allows letters, digits, '@' and '.', 3 to 20 characters long. The length check below
		// then rejects 3 or 4 characters, so "abc" fails on length, not on characters.
		Pattern pattern = Pattern.compile("^[a-zA-Z0-9@.]{3,20}$");
		// Checks run in order and stop at the first failure. That failure shakes the matching
		// field and sets the single tip that is shown.
		if (username.isEmpty()) {
			tip = "用户名不能为空";
			mUserNameView.setShakeAnimation();
		} else if (!pattern.matcher(username).matches()) {
			tip = "用户名不能为非法字符";
			mUserNameView.setShakeAnimation();
		} else if (username.length()<5||username.length()>20) {
			tip = "用户名长度应为 5~20 位";
			mUserNameView.setShakeAnimation();
		} else if (checkCode.isEmpty()) {
			tip = "验证码不能为空";
			mCheckCodeView.setShakeAnimation();
		} else if (!checkCode.equals(mCheckCode)) {
			tip = "验证码不正确";
			mCheckCodeView.setShakeAnimation();
		} else {
			mIsCanLogin = true;
		}
		if (!tip.isEmpty()) {
			showMsg(tip);
		}
		return mIsCanLogin;
	}

	private void showMsg(String message) {
        PromptUtil.show(this, message);
	}
}
