package com.umeng.analytics;

/**
 * Stand-in for the Umeng analytics settings (the served versions lack enableEncrypt). Nothing is
 * sent, so there is nothing to encrypt; the setting is accepted.
 */
public class AnalyticsConfig {

    public static void enableEncrypt(boolean encrypt) {
    }
}
