/*
 * Base request callback: the success and failure hooks do nothing until overridden, and
 * onLoginError logs out on an Integer 401 and returns false, otherwise true.
 */
package cn.syritra.dao;

import android.app.Activity;

import cn.syritra.util.ActivityUtil;

public class ResponseHandler {

    public void onRequestSucceeded(Object data) {
        return;
    }
    public void onRequestFailed(Object data) {
        return;
    }
    public boolean onLoginError(Activity activity,Object data){
        // 401: session no longer authorized
        if((Integer)data == 401){
            ActivityUtil.logout(activity);
            return false;
        }else{
            return true;
        }
    }
}
