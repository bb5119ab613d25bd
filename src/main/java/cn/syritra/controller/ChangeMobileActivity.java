/*
 * Lets the user replace their phone number in two steps. Fetching a check code sends the trimmed
 * number through PersonService. On success the returned code is kept in mCheckCode, and a Timer
 * task counts down 45 seconds, posting each tick to a main-thread Handler that relabels the fetch
 * button and finally re-enables it. Submitting first compares the typed code with mCheckCode
 * locally, then calls tryChangeMobile, and a successful change returns the new number to the
 * caller as an activity result. A single Timer serves every fetch and is cancelled in onDestroy.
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
import cn.syritra.util.PromptUtil;
import cn.syritra.view.ClearEditText;

import com.umeng.analytics.MobclickAgent;

import java.util.Timer;
import java.util.TimerTask;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_change_mobile)
public class ChangeMobileActivity extends Activity {
    private static final Logger LOGGER = Logger.getLogger(ChangeMobileActivity.class);
    @ViewById(R.id.change_mobile_phone)
    protected ClearEditText mPhoneView;
    @ViewById(R.id.change_mobile_check_code)
    protected ClearEditText mCheckCodeView;
    @ViewById(R.id.fetch_check_code_btn)
    protected Button mFetchCodeBtn;
    private PersonService mPersonService;
    /**
     * Code returned by the last successful fetch. While it is still empty, any typed code fails
     * validation, because an empty entry is rejected before the comparison and a non-empty entry
     * never equals it.
     */
    private String mCheckCode = "";
    private Timer mTimer;
    private Handler handler;
    /**
     * Seconds left in the countdown. The timer thread writes it, and every successful fetch resets
     * it to 45.
     */
    private int interval = 45;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hides the title bar; Android requires this request before any content is added to the
        // window.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        mPersonService = ActivityUtil.getApplication(this).getPersonService(this);
        mTimer = new Timer();
        // The Handler is created on the main thread, so handleMessage runs there and may touch
        // views, which the timer thread cannot. A what of 0 shows the remaining seconds and a what
        // of 1 restores the button.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 0:
                        // With arg1 = 30 the button reads "30s后，可重新获取".
                        mFetchCodeBtn.setText(msg.arg1 + "s后，可重新获取");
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
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("修改手机号");
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("修改手机号");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops any running countdown so no further messages reach the views of a destroyed
        // activity; the Timer cannot be reused afterwards.
        mTimer.cancel();
    }

    public void onCheckCodeClicked(View view) {
        // Only the length of the trimmed text is checked, so any 11 characters pass here.
        if (mPhoneView.getText().toString().trim().length() != 11) {
            PromptUtil.show(this, "请输入合法的手机号");
        } else if (NetworkUtils.isConnectWithTip(this, "亲，您未联网哦")) {
            // Both callbacks of the check-code handler dismiss this loading dialog.
            LoadingUtil.show(this);
            mPersonService.tryFetchCheckCode(mPhoneView.getText().toString().trim(), getCheckCodeResponseHandler());
        }
    }

    public void onChangeClicked(View view) {
        final String phoneNum = mPhoneView.getText().toString().trim();
        String checkCode = mCheckCodeView.getText().toString().trim();
        if (isValidateInfo(phoneNum, checkCode) &&
                NetworkUtils.isConnectWithTip(this, "亲，您未联网哦")) {
            LoadingUtil.show(this);
            mPersonService.tryChangeMobile(phoneNum, getResponseHandler(phoneNum));
        }
    }

    public void onCancleClicked(View view) {
        this.finish();
    }

    /**
     * Builds the callback for the change request and captures mobile so the new number can be
     * passed back.
     */
    private ResponseHandler getResponseHandler(final String mobile) {
        return new ResponseHandler() {
            @Override
            public void onRequestSucceeded(Object data) {
                LoadingUtil.dismiss();
                PromptUtil.show(ChangeMobileActivity.this, data.toString());
                Intent intent = new Intent(ChangeMobileActivity.this, IHealthActivity.class);
                intent.putExtra("mobile", mobile);
                // The calling activity receives RESULT_CHANGE_MOBILE in onActivityResult, with the
                // new number under the "mobile" extra.
                ChangeMobileActivity.this.setResult(ActivityUtil.RESULT_CHANGE_MOBILE, intent);
                ChangeMobileActivity.this.finish();
            }

            @Override
            public void onRequestFailed(Object data) {
                LoadingUtil.dismiss();
                try {
                    // An Integer code above -1 goes to the base class's onLoginError with
                    // IHealthActivity.INSTANCE, and codes of -1 or below show nothing. Data of any
                    // other type fails the cast, and the catch shows its text instead.
                    if (((Integer) data).intValue() > -1) {
                        super.onLoginError(IHealthActivity.INSTANCE, data);
                    }
                } catch (Exception e) {
                    PromptUtil.show(IHealthActivity.INSTANCE, data.toString());
                }
            }
        };
    }

    private ResponseHandler getCheckCodeResponseHandler() {
        return new ResponseHandler() {
            @Override
            public void onRequestSucceeded(Object data) {
                LoadingUtil.dismiss();
                // Resets the count so a repeat fetch starts again at 45 rather than where an
                // earlier countdown stopped.
                interval = 45;
                mCheckCode = data.toString();
                // The button stays disabled until the tick that sends what 1.
                mFetchCodeBtn.setEnabled(false);
                TimerTask ti = new TimerTask() {
                    @Override
                    public void run() {
                        Message m = new Message();
                        m.arg1 = interval;
                        if (interval > 1) {
                            m.what = 0;
                        } else {
                            m.what = 1;
                            // countdown finished; stop this task so later fetches start a clean countdown
                            cancel();
                        }
                        handler.sendMessage(m);
                        interval--;
                    }
                };
                // The first tick runs at once, then one every 1000 ms. Ticks send 45 down to 2
                // with what 0, and the tick that reads 1 sends what 1, so the button is re-enabled
                // about 44 seconds after the fetch.
                mTimer.schedule(ti, 0, 1000);
            }

            @Override
            public void onRequestFailed(Object data) {
                LoadingUtil.dismiss();
                try {
                    if (((Integer) data).intValue() > -1) {
                        // Failure codes are handled the same way as in the change request's
                        // failure callback.
                        super.onLoginError(IHealthActivity.INSTANCE, data);
                    }
                } catch (Exception e) {
                    PromptUtil.show(IHealthActivity.INSTANCE, data.toString());
                }
            }
        };
    }

    /**
     * 验证参数是否合法
     */
    private boolean isValidateInfo(String phoneNum, String checkCode) {
        boolean mIsCanLogin = false;
        String tip = "";
        // Checks run in order and stop at the first failure, so each tap shows only one tip and
        // one shake.
        if (phoneNum.length() != 11) {
            tip = "请输入合法的手机号码";
            mPhoneView.setShakeAnimation();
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
