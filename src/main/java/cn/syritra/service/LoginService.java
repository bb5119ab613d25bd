/*
 * Logs a user in and, on success, stores the name and token in preferences and passes the motion
 * data and user info from the login reply to MotionService and PersonService. tryLogin issues the
 * request, and onLoginSuccess runs only for status 1. onLoginSuccess hands the caller's handler to
 * PersonService.saveUserInfo, so on that path this class does not call the handler itself.
 */
package cn.syritra.service;

import android.content.Context;
import android.util.Log;

import cn.syritra.R;
import cn.syritra.dao.ResponseHandler;
import cn.syritra.http.IHealthClient;
import cn.syritra.model.ValidateResult;
import cn.syritra.util.PreferenceUtils;
import cn.syritra.util.PromptUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;

/**
 * 登录服务类
 */
public class LoginService {

    private static final String TOKEN = "token";
    private static final String USER_INFO = "userInfo";

    private final Context mContext;
    private String mUserName;
    private final PersonService mPersonInfoService;
    private final MotionService mMotionService;

    public LoginService(Context context, PersonService mPersonInfoService, MotionService motionService) {
        this.mContext = context;
        // The value read from PreferenceUtils.getPreferLoginName is what getUserName returns until
        // a login succeeds.
        this.mUserName = PreferenceUtils.getPreferLoginName(mContext);
        this.mPersonInfoService = mPersonInfoService;
        this.mMotionService = motionService;
    }

    /**
     * 登录操作
     */
    public void tryLogin(final String userName, String password, final ResponseHandler handler) {
        IHealthClient.startPostLoginRequest(userName, password, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Log.d("onSuccess", ""+ responseString);
                try {
                    ValidateResult vr = JSON.parseObject(responseString, ValidateResult.class);
                    if (vr.getStatusCode() == 1) {
                        onLoginSuccess(userName, vr, handler);
                    } else {
                        handler.onRequestFailed(vr.getMessage());
                    }
                } catch (Exception e) {
                    PromptUtil.show(mContext, R.string.network_abnormal);
                    handler.onRequestFailed(0);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Log.d("onFailure", "" + responseString);
                // Unlike the other services, a transport failure is reported by the throwable's
                // text rather than by the status code.
                handler.onRequestFailed(throwable.toString());
            }
        }, mContext);
    }

    private void onLoginSuccess(String userName, ValidateResult vr, ResponseHandler handler) {
        // The name and preference are written before the data is parsed, so if the data is not a
        // JSON object the exception reaches tryLogin's catch, which reports 0 while the new name
        // is already stored.
        this.mUserName = userName;
        PreferenceUtils.modifyStringValueInPreferences(mContext, "username", userName);
        JSONObject jsonObject = JSON.parseObject(vr.getData());
        // TOKEN serves both as the JSON key read and as the preference key written; a missing key
        // makes getString return null.
        PreferenceUtils.modifyStringValueInPreferences(mContext, TOKEN, jsonObject.getString(TOKEN));
        mMotionService.saveAllSportsData(jsonObject.getString("motionInfo"));
        mPersonInfoService.saveUserInfo(jsonObject.getString(USER_INFO), handler);
    }

    public String getUserName() {
        return mUserName;
    }

}
