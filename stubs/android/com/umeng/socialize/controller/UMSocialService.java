package com.umeng.socialize.controller;

import android.app.Activity;
import android.widget.Toast;

/**
 * Stand-in for the Umeng share controller, which no registry serves. Sharing to social platforms
 * is not rebuilt: openShare shows the text that would be shared, and its link, in a toast.
 */
public class UMSocialService {

    private final SocializeConfig mConfig = new SocializeConfig();

    private String mShareContent;

    private String mTargetUrl;

    public SocializeConfig getConfig() {
        return mConfig;
    }

    public void setShareContent(String content) {
        mShareContent = content;
    }

    public void setTargetUrl(String url) {
        mTargetUrl = url;
    }

    public void openShare(Activity activity, boolean forceLogin) {
        StringBuilder text = new StringBuilder("分享：");
        if (mShareContent != null) {
            text.append(mShareContent);
        }
        if (mTargetUrl != null) {
            text.append('\n').append(mTargetUrl);
        }
        Toast.makeText(activity, text.toString(), Toast.LENGTH_LONG).show();
    }
}
