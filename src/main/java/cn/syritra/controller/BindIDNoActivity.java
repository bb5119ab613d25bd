/*
 * Screen where the user enters an 18-character ID number and saves it to the server. The layout
 * views are injected, and init() runs once they are bound: it pre-fills the number saved under the
 * preference key "idNo" and makes save clickable only while the text is exactly 18 characters.
 * Saving checks the network, shows a loading dialog and sends the trimmed text through
 * PersonService.bindIDNO with the handler from getResponseHandler. On success, the returned value
 * is stored under "idNo", and the activity finishes with RESULT_BIND_IDNO and the value in the
 * "IDNO" extra.
 */
package cn.syritra.controller;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.syritra.R;
import cn.syritra.dao.ResponseHandler;
import cn.syritra.service.PersonService;
import cn.syritra.util.ActivityUtil;
import cn.syritra.util.LoadingUtil;
import cn.syritra.util.NetworkUtils;
import cn.syritra.util.PreferenceUtils;
import cn.syritra.util.PromptUtil;
import cn.syritra.view.ClearEditText;

import com.umeng.analytics.MobclickAgent;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * <p>
 * 绑定身份证号
 * </p>
 * 
 * 
 */
@EActivity(R.layout.activity_bind_idno)
public class BindIDNoActivity extends Activity {

	/**身份证号输入框*/
	@ViewById(R.id.bind_idno_et)
	protected ClearEditText mIDNoView;
	/**保存*/
	@ViewById(R.id.bind_idno_save)
	protected RelativeLayout mSaveLayout;
	/**标题*/
	@ViewById(R.id.bind_idno_title_tv)
	protected TextView mTitleView;

	/**
	 * 用户服务信息类
	 */
	private PersonService mPersonService;
	/**
	 * 标题
	 */
	private String titleString;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before any content view is set, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The keyboard opens as soon as the screen appears, ready for typing.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		// 用户服务信息类
		mPersonService = ActivityUtil.getApplication(this).getPersonService(this);
	}

	/**
	 * 友盟页面统计
	 */
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("身份证号");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("身份证号"); // 保证 onPageEnd 在onPause 之前调用,因为 onPause 中会保存信息
		MobclickAgent.onPause(this);
	}

	/**
	 * <strong>initialize the view.</strong>
	 */
	@AfterViews
	protected void init() {
		getIntent().getExtras();
		mTitleView.setText("身份证号");

		// With no saved number, the default is an empty string, which leaves save unclickable.
		mIDNoView.setText(PreferenceUtils.getStringValue(this, "idNo", ""));
		// 仅当输入18位时允许保存
		mIDNoView.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Only the length is checked. For example, 17 characters leave save unclickable,
				// and typing the 18th makes it clickable.
				if(s.length() == 18){
					mSaveLayout.setClickable(true);
				}else{ 
					mSaveLayout.setClickable(false);
				}
			}
		});
		// 预填的号码同样只有18位时允许保存
		mSaveLayout.setClickable(mIDNoView.length() == 18);
	}

	/**
	 * <strong>onClick events.</strong>
	 * 
	 * @param view
	 *            the clicked view.
	 */
	@Click({ R.id.bind_idno_save, R.id.bind_idno_rl })
	protected void onBtnClicked(View view) {

		// The save id sends the request. The back row and any other id simply close the screen.
		switch (view.getId()) {
		case R.id.bind_idno_save:
			// 保存
			if (NetworkUtils.isConnectWithTip(this, "网络异常，请检查")) {
				// 动画
				LoadingUtil.show(this);
				// The loading dialog stays up until one of the handler callbacks dismisses it.
				mPersonService.bindIDNO(mIDNoView.getText().toString().trim(), getResponseHandler());
			}
			break;
		case R.id.bind_idno_rl:
			// 返回
			finish();
			break;
		default:
			// 返回
			finish();
			break;
		}
	}

	/**
	 * 身份证绑定请求的回调
	 * 
	 * @return ResponseHandler
	 */
	protected ResponseHandler getResponseHandler() {
		return new ResponseHandler() {
			@Override
			public void onRequestSucceeded(Object result) {
				super.onRequestSucceeded(result);
				// The server's result, not the typed text, is what gets saved. It is the value
				// pre-filled next time.
				PreferenceUtils.modifyStringValueInPreferences(BindIDNoActivity.this, "idNo", result.toString());
				LoadingUtil.dismiss();
				// 绑定成功
				PromptUtil.show(BindIDNoActivity.this, "身份证号绑定成功");
				Intent intent = new Intent();
				intent.setClass(BindIDNoActivity.this, IHealthActivity.class);
				intent.putExtra("IDNO", result.toString());
				// The caller receives RESULT_BIND_IDNO and can read the bound number from the
				// "IDNO" extra.
				BindIDNoActivity.this.setResult(ActivityUtil.RESULT_BIND_IDNO, intent);
				BindIDNoActivity.this.finish();
			}

			@Override
			public void onRequestFailed(Object result) {
				LoadingUtil.dismiss();
				try {
					// An Integer of 0 or more goes to onLoginError. A negative one only closes the
					// dialog. A non-Integer result fails the cast and its text is shown instead.
					Integer s = (Integer) result;
					if (s > -1) {
						super.onLoginError(BindIDNoActivity.this, result);
					}
				} catch (Exception e) {
					PromptUtil.show(BindIDNoActivity.this, result.toString());
				}

			}
		};
	}
}
