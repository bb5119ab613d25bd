/*
 * Runs the sign-up screen: it asks the person service for a phone verification code, checks the
 * form locally, then submits the registration. A fetched code is kept in mCheckCode, and
 * validation later compares the typed code against it, so a code must be fetched before
 * registering can pass. After a code arrives, a Timer task counts down on a background thread and
 * posts Messages to the main-thread Handler, which alone touches the button. After a successful
 * registration the username and token are saved, the profile is loaded, and only then are this
 * screen and the login screen closed and the main screen opened.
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
import cn.jpush.android.api.JPushInterface;

import com.umeng.analytics.MobclickAgent;

import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Pattern;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_register)
public class RegisterActivity extends Activity{
    private static final Logger LOGGER = Logger.getLogger(RegisterActivity.class);
    @ViewById(R.id.register_edittext_username)
    protected ClearEditText mUserNameView;
    @ViewById(R.id.register_edittext_password)
    protected ClearEditText mPassWordView;
    @ViewById(R.id.fetch_check_code_btn)
    protected Button mFetchCodeBtn;
    @ViewById(R.id.register_edittext_phone)
    protected ClearEditText mPhoneView;
    @ViewById(R.id.register_edittext_check_code)
    protected ClearEditText mCheckCodeView;
    @ViewById(R.id.register_edittext_card_num)
    protected ClearEditText mCardNumView;
    @ViewById(R.id.register_edittext_card_password)
    protected ClearEditText mCardPasswordView;
    /**
     * Holds the code returned by the last successful fetch; registration is refused unless the
     * typed code equals it.
     */
    private String mCheckCode = "";
    /**
     * One Timer is created in onCreate and shared by every countdown task; it is cancelled in
     * onDestroy so no tick fires after the screen is gone.
     */
    private Timer mTimer;
    /**
     * Seconds left in the countdown; it is reset to 45 on each successful fetch and decremented
     * only by the timer task.
     */
    private int interval = 45;
    private Handler handler;
    private PersonService mPersonService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        mPersonService = ActivityUtil.getApplication(this).getPersonService(this);
        mTimer = new Timer();
        // Created on the main thread, so its handleMessage runs there and can update the button
        // that the timer thread may not touch. What 0 shows the remaining seconds from arg1, and
        // what 1 restores the label and re-enables the button.
        handler = new Handler(){
            public void handleMessage(Message msg) {
                switch(msg.what){
                    case 0:
                        mFetchCodeBtn.setText(msg.arg1 + "s后，可\n重新获取");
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
        MobclickAgent.onPageStart( "注册" );
        MobclickAgent.onResume (this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd( "注册" );
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops any running countdown task; a cancelled Timer cannot schedule again, so this must
        // stay in onDestroy and not move to onPause.
        mTimer.cancel();
    }
    //点击获取手机验证码
    public void onCheckCodeClicked(View view) {
        // Only the trimmed length is checked here, so any 11 characters are sent to the service.
        if(mPhoneView.getText().toString().trim().length() != 11) {
            PromptUtil.show(this, "请输入合法的手机号");
        } else if (NetworkUtils.isConnectWithTip(this, "亲，您未联网哦")) {
            // The loading indicator is dismissed by the response handler in both the success and
            // the failure callback.
            LoadingUtil.show(this);
            mPersonService.tryFetchCheckCode(mPhoneView.getText().toString().trim(),getCheckCodeResponseHandler());
        }
    }

    //点击注册
    public void onRegisterClicked(View view) {
        LOGGER.method("onRegisterClicked").debug("runned");
        //检测注册信息
        String username = mUserNameView.getText().toString().trim();
        String password = mPassWordView.getText().toString().trim();
        String phoneNum = mPhoneView.getText().toString().trim();
        String checkCode = mCheckCodeView.getText().toString().trim();
        // Unlike the other fields, the card number and card password are taken without trimming.
        String cardNum = mCardNumView.getText().toString();
        String cardPassword = mCardPasswordView.getText().toString();
        // Validation runs first, so its prompt and shake appear even when offline; the network
        // check runs only if validation passes.
        if (isValidateInfo(username, password,phoneNum,checkCode,cardNum,cardPassword) && NetworkUtils.isConnectWithTip(this, "亲，您未联网哦")) {
            LoadingUtil.show(this);
            mPersonService.tryRegister(username, password,phoneNum,cardNum,cardPassword, this.getResponseHandler(username));
        }
    }

    private ResponseHandler getCheckCodeResponseHandler(){
        return new ResponseHandler(){
            @Override
            public void onRequestSucceeded(Object data) {
                LoadingUtil.dismiss();
                interval = 45;
                // The server returns the expected code itself, and it is stored for the local
                // comparison in isValidateInfo.
                mCheckCode = data.toString();
                mFetchCodeBtn.setEnabled(false);
                TimerTask timerTask = new TimerTask() {
                    @Override
                    public void run() {
                        Message message = new Message();
                        // arg1 copies the value before the decrement below, so the Handler shows a
                        // stable number. Trace: ticks send 45, 44, …, 2 as what 0, and the 45th
                        // tick, with interval 1, sends what 1 and cancels the task.
                        message.arg1 = interval;
                        if (interval>1){
                            message.what = 0;
                        }else{
                            message.what = 1;
                            cancel();
                        }
                        handler.sendMessage(message);
                        interval--;
                    }

                };
                // First tick at once, then one per second.
                mTimer.schedule(timerTask, 0, 1000);
            }

            @Override
            public void onRequestFailed(Object data) {
                LoadingUtil.dismiss();
                try{
                    // A numeric failure code of zero or more goes to the base handler's
                    // onLoginError. A non-Integer payload throws ClassCastException in the cast
                    // and is shown as text in the catch, and a negative Integer shows nothing.
                    if((Integer)data>-1){
                        super.onLoginError(IHealthActivity.INSTANCE,data);
                    }
                }catch(Exception e){
                    PromptUtil.show(IHealthActivity.INSTANCE,data.toString());
                }
            }
        };
    }
    /**
     * username is captured so the success callback can save it with the token returned by the
     * server.
     */
    private ResponseHandler getResponseHandler(final String username){
        return new ResponseHandler(){
            @Override
            public void onRequestSucceeded(Object data){
                LoadingUtil.dismiss();
                // 保存账户以及token
                PreferenceUtils.modifyStringValueInPreferences(RegisterActivity.this, "username", username);
                // The token must be stored before tryGetPersonInfo, which is called right after
                // and may rely on it.
                PreferenceUtils.modifyStringValueInPreferences(RegisterActivity.this, "token", data.toString());
                mPersonService.tryGetPersonInfo(new ResponseHandler(){
                    public void onRequestSucceeded(Object data){
                        // Closes both this screen and the login screen behind it, so Back from the
                        // main screen does not return to either.
                        finish();
                        LoginActivity.INSTANCE.finish();
                        Intent intent = new Intent(RegisterActivity.this, IHealthActivity.class);
                        startActivity(intent);
                    }

                    public void onRequestFailed(Object data) {
                        try{
                            if((Integer)data>-1){
                                super.onLoginError(IHealthActivity.INSTANCE,data);
                            }
                        }catch(Exception e){
                            PromptUtil.show(IHealthActivity.INSTANCE,data.toString());
                        }
                        // The token is cleared when the profile cannot be loaded, so a
                        // half-finished sign-up is not kept.
                        PreferenceUtils.modifyStringValueInPreferences(RegisterActivity.this, "token", null);
                    }
                });
            }

            @Override
            public void onRequestFailed(Object data) {
                    LoadingUtil.dismiss();
                    // The failure payload is always shown as text, and the Integer branch below
                    // may show a second prompt for the same failure.
                    PromptUtil.show(RegisterActivity.this, data.toString());
                PreferenceUtils.modifyStringValueInPreferences(RegisterActivity.this, "token", null);
                    try{
                        if((Integer)data>-1){
                            super.onLoginError(IHealthActivity.INSTANCE,data);
                        }
                    }catch(Exception e){
                        PromptUtil.show(IHealthActivity.INSTANCE,data.toString());
                    }
            }

        };
    }
    private void pushJPushID(){
        String RegistrationID = JPushInterface.getRegistrationID(ActivityUtil.getApplication(this));
        if (!PreferenceUtils.getPreferPostJPushID(RegisterActivity.this)&&RegistrationID!=""){
            Intent intent = new Intent();
            intent.putExtra(JPushInterface.EXTRA_REGISTRATION_ID, RegistrationID);
            intent.setAction(JPushInterface.ACTION_REGISTRATION_ID);
            sendBroadcast(intent);
        }
        JPushInterface.init(ActivityUtil.getApplication(this));
    }


    /**
     * Rules are checked in a fixed order, and only the first failing rule sets the tip and shakes
     * its field. The pattern allows 3 to 20 letters, digits, '@' or '.', so "abc" passes the
     * pattern but fails the length rule of 5 to 20.
     */
    private boolean isValidateInfo(String username, String password, String phoneNum, String checkCode,String cardNum,String cardPassword) {
        boolean mIsCanLogin = false;
        Pattern pattern = Pattern.compile("^[a-zA-Z0-9@.]{3,20}$");
        String tip = "";
        if(username.isEmpty()) {
            tip = "用户名不能为空";
            mUserNameView.setShakeAnimation();
        } else if(!pattern.matcher(username).matches()) {
            tip = "用户名不能为非法字符";
            mUserNameView.setShakeAnimation();
        } else if(username.length() < 5 || username.length() > 20) {
            tip = "用户名长度应为 5~20 位";
            mUserNameView.setShakeAnimation();
        } else if(password.isEmpty()) {
            tip = "密码不能为空";
            mPassWordView.setShakeAnimation();
        } else if(password.length() < 5 || password.length() > 20) {
            tip = "密码长度应为 5~20 位";
            mPassWordView.setShakeAnimation();
        } else if(phoneNum.length() != 11) {
            tip = "请输入合法的手机号码";
            mPhoneView.setShakeAnimation();
        } else if(checkCode.isEmpty()) {
            tip = "验证码不能为空";
            mCheckCodeView.setShakeAnimation();
        } else if(!checkCode.equals(mCheckCode)) {
            tip = "验证码不正确";
            mCheckCodeView.setShakeAnimation();
        } else if(!cardNum.isEmpty() && cardPassword.isEmpty()) {
            tip = "卡号密码不能为空";
            mCardPasswordView.setShakeAnimation();
        } else {
            mIsCanLogin = true;
        }
        if(!tip.isEmpty()) {
            showMsg(tip);
        }
        return mIsCanLogin;
    }

    private void showMsg(String message) {
        PromptUtil.show(this, message);
    }
}
