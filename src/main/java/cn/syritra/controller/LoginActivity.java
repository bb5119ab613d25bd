/*
 * Login screen whose layout and views are bound by annotations. onCreate gets the person and login
 * services; after the views are injected, initView pre-fills the last login name, makes the
 * password keyboard action submit, and shows a "logged in elsewhere" dialog when started with the
 * "onRestar" extra. A login tap validates the fields, checks the network, shows a loading
 * indicator and calls LoginService.tryLogin with a handler created once. Success closes this
 * screen and opens IHealthActivity; failure shows the message and clears the token preference. The
 * static INSTANCE holds the most recently created instance and serves as the Context for several
 * preference calls.
 */
package cn.syritra.controller;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.syritra.R;
import cn.syritra.dao.ResponseHandler;
import cn.syritra.log.Logger;
import cn.syritra.service.LoginService;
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

@EActivity(R.layout.activity_login)
public class LoginActivity extends Activity {

    private static final Logger LOGGER = Logger.getLogger(LoginActivity.class);
    /**
     * Assigned in onCreate and never cleared, so it refers to the latest created login screen.
     */
    public static LoginActivity INSTANCE;
    private PersonService mPersonInfoService;
    private LoginService mLoginService;
    private ResponseHandler mResponseHandler;
    @ViewById(R.id.login_edittext_username)
    public ClearEditText usernameEditText;
    @ViewById(R.id.login_edittext_password)
    public ClearEditText passwordEditText;
    @ViewById(R.id.login_btn_login)
    public Button loginButton;
    @ViewById(R.id.login_btn_regist)
    public Button registerButton;
    @ViewById(R.id.login_btn_getpassword)
    public Button resetPassword;
    @ViewById(R.id.login_rl_iHealthy)
    public RelativeLayout loginLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        INSTANCE = this;
        // A window feature takes effect only if requested before the content view is set, which is
        // why it is done in onCreate.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mPersonInfoService = ActivityUtil.getApplication(this).getPersonService(this);
        // The login service is built from the person service, so that service must be fetched
        // first.
        mLoginService = ActivityUtil.getApplication(this).getLoginService(mPersonInfoService);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The page name must match the one passed to onPageEnd in onPause for the duration to be
        // paired.
        MobclickAgent.onPageStart("登录"); //统计页面
        MobclickAgent.onResume(this);          //统计时长
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("登录");
        MobclickAgent.onPause(this);
    }

    @AfterViews
    public void initView() {
        if (PreferenceUtils.getPreferLoginName(INSTANCE) != "IHealthy"){
            usernameEditText.setText(PreferenceUtils.getPreferLoginName(INSTANCE));
            Editable etext = usernameEditText.getText();
            // Puts the cursor after the pre-filled text; for an 11-character name, the selection
            // is 11.
            int position = etext.length();
            usernameEditText.setSelection(position);
        }

        passwordEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int keyCode, KeyEvent event) {
                // Every editor action on the password field, including Enter, submits the login
                // and is consumed.
                onLoginBtnClicked();
                return true;
            }
        });

        Bundle bundle = getIntent().getExtras();
        if (bundle != null){
            // The dialog appears only when the extra "onRestar" holds that same string.
            if (bundle.getString("onRestar").equals("onRestar")){
                showDialog();
            }
        }
    }

    @Click(R.id.login_btn_login)
    public void onLoginBtnClicked() {
        // The first-login flag is cleared on the first tap, before validation, whatever the login
        // outcome.
        if (PreferenceUtils.getPreferIsFirstLogin(this)) {
            PreferenceUtils.modifyBooleanValueInPreferences(this, "login_first", false);
        }

        String username = usernameEditText.getText().toString().trim();
        String password = passwordEditText.getText().toString().trim();
        // The loading indicator is shown only after validation and the network check both pass.
        // Both handler callbacks dismiss it.
        if (isValidateInfo()) {
            if (NetworkUtils.isConnectWithTip(this, "亲，您未联网哦")) {
                LoadingUtil.show(this);
                mLoginService.tryLogin(username, password, getResponseHandler());
            }
        }
    }

    @Click(R.id.login_btn_regist)
    public void onRegisterBtnClicked() {
        startOtherActivity(RegisterActivity_.class);
    }

    @Click(R.id.login_btn_getpassword)
    public void onResetPasswordBtnClicked() {
        startOtherActivity(ForgetPWDActivity_.class);
    }


    /**
     * The username is checked first, so only one message and one shake are shown even when both
     * fields are empty. Input made only of spaces counts as empty because it is trimmed.
     */
    private boolean isValidateInfo() {
        boolean mIsCanLogin = true;
        String mTipMsg = "";
        String username = usernameEditText.getText().toString().trim();
        String password = passwordEditText.getText().toString().trim();

        if (username.isEmpty()) {
            mTipMsg = "用户名不能为空";
            mIsCanLogin = false;
            usernameEditText.setShakeAnimation();
        } else if (password.isEmpty()) {
            mTipMsg = "密码不能为空";
            mIsCanLogin = false;
            passwordEditText.setShakeAnimation();
        }

        if (!mTipMsg.isEmpty()) {
            showMsg(mTipMsg);
        }
        return mIsCanLogin;
    }

    private void showMsg(String msg) {
        PromptUtil.show(this, msg);
    }

    private ResponseHandler getResponseHandler() {
        // Created lazily once and reused for every later login attempt on this screen.
        if (mResponseHandler == null) {
            mResponseHandler = new ResponseHandler() {
                @Override
                public void onRequestSucceeded(Object data) {
                    LoadingUtil.dismiss();
                    PromptUtil.show(LoginActivity.this, R.string.login_tip_success);
                    loginFinish();
                }

                @Override
                public void onRequestFailed(Object data) {
                    LoadingUtil.dismiss();
                    PromptUtil.show(LoginActivity.this, data.toString());
                    // Clearing the token on failure keeps a rejected login from leaving a token in
                    // preferences.
                    PreferenceUtils.modifyStringValueInPreferences(LoginActivity.INSTANCE, "token", null);
                }
            };
        }

        return mResponseHandler;
    }

    private void loginFinish() {
        finish();
        // startOtherActivity repeats the network check, so the main screen opens only if the
        // device is still connected at that moment; this screen is finished either way.
        startOtherActivity(IHealthActivity.class);
    }

    private void startOtherActivity(Class<?> activity) {
        // Registration and password reset also open only while connected; otherwise the user sees
        // the offline message.
        if (NetworkUtils.isConnectWithTip(this, "亲，您未联网哦")) {
            Intent intent = new Intent();
            intent.setClass(this, activity);
            startActivity(intent);
        }
    }

    public void showDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("提示");
        builder.setMessage("您的帐号在异地登录，请重新登录");
        builder.setInverseBackgroundForced(true);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The single button only closes the dialog, leaving the user on the login form.
                dialog.dismiss();
            }
        });
        builder.show();
    }
}
