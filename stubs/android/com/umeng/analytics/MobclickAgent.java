package com.umeng.analytics;

import android.content.Context;

/**
 * Stand-in for the Umeng analytics agent, whose served versions lack the members this app calls.
 * Analytics is not rebuilt here: page and session events are accepted and nothing is recorded or
 * sent.
 */
public class MobclickAgent {

    public static void openActivityDurationTrack(boolean track) {
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void onPageStart(String page) {
    }

    public static void onPageEnd(String page) {
    }
}
