/*
 * Lets subclasses supply only succeeded, while failures close the loading dialog and are turned
 * into a logout path or an on-screen message.
 */
package cn.syritra.util;

import android.app.Activity;

import cn.syritra.controller.IHealthActivity;
import cn.syritra.dao.ResponseHandler;

public abstract class AbstractResponseHandler extends ResponseHandler {

    @Override
    public void onRequestSucceeded(Object data) {
        succeeded(data);
    }

    public abstract void succeeded(Object data);

    @Override
    public void onRequestFailed(Object data) {
        LoadingUtil.dismiss();
        try {
            // Integer data is treated as an error code; non-Integer data, such as a server message
            // string, fails the cast and is shown as a prompt instead.
            int errorCode = (Integer) data;
            if (errorCode > -1) {
                super.onLoginError(IHealthActivity.INSTANCE, data);
            }
        } catch (Exception e) {
            PromptUtil.show(IHealthActivity.INSTANCE, data.toString());
        }
    }

    @Override
    public boolean onLoginError(Activity activity, Object object) {
        int errorCode = (Integer) object;
        // Status 401 logs the user out and returns false; any other code returns true.
        if (errorCode == 401) {
            ActivityUtil.logout(activity);
            return false;
        }

        return true;
    }
}
