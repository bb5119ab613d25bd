/*
 * Reads and writes the app's settings in the default SharedPreferences store of the given Context,
 * so every method here sees the same data. Fixed-key getters each pair one key with the fallback
 * returned when that key is absent, while the generic getters and the modify methods take the key
 * from the caller. Writes are committed synchronously, and clearData empties the whole store,
 * after which every getter returns its fallback. A key must be read with the type it was written
 * with, because SharedPreferences throws ClassCastException on a mismatch.
 */
package cn.syritra.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class PreferenceUtils {

    /**
     * Defaults to true, so a fresh install, or a store wiped by clearData, reads as a first login
     * until false is written under "login_first".
     */
    public static Boolean getPreferIsFirstLogin(Context context){
        SharedPreferences pre = PreferenceManager.getDefaultSharedPreferences(context);
        return pre.getBoolean("login_first",true);
    }

    public static Boolean getPreferYuyinIsChecked(Context context){
        SharedPreferences pre = PreferenceManager.getDefaultSharedPreferences(context);
        return pre.getBoolean("yuyin_isChecked",false);
    }

    /**
     * Returns null rather than an empty string when no token is stored, so a null result means no
     * token is saved.
     */
    public static String getPreferToken(Context context){
        SharedPreferences pre = PreferenceManager.getDefaultSharedPreferences(context);
        return pre.getString("token", null);
    }

    /**
     * Falls back to a fixed display name rather than null or empty when no user name has been
     * saved.
     */
    public static String getPreferLoginName(Context context){
        SharedPreferences pre = PreferenceManager.getDefaultSharedPreferences(context);
        return pre.getString("username", "IHealthy");
    }

    public static String getPreferPushMessageURL(Context context) {
        SharedPreferences pre = PreferenceManager.getDefaultSharedPreferences(context);
        return pre.getString("push_message_url", null);
    }

    public static Boolean getPreferNeverTip(Context context) {
        SharedPreferences pre = PreferenceManager.getDefaultSharedPreferences(context);
        return pre.getBoolean("never_tip", false);
    }

    /**
     * Unlike the token and push URL getters, an absent value comes back here as an empty string,
     * not null.
     */
    public static String getPreferAvatarUrl(Context context) {
        SharedPreferences pre = PreferenceManager.getDefaultSharedPreferences(context);
        return pre.getString("avatar_url", "");
    }

    public static String getPreferPersonInfo(Context context) {
        SharedPreferences pre = PreferenceManager.getDefaultSharedPreferences(context);
        return pre.getString("personalInfo", "");
    }

    /**
     * A missing entry yields the two-character text "[]" rather than an empty string.
     */
    public static String getPreferMessages(Context context) {
        SharedPreferences pre = PreferenceManager.getDefaultSharedPreferences(context);
        return pre.getString("messages", "[]");
    }

    /**
     * Reads whatever key the caller passes as a string and returns "" when that key is absent.
     */
    public static String getDeviceID(Context context, String key) {
        SharedPreferences pre = PreferenceManager.getDefaultSharedPreferences(context);
        return pre.getString(key, "");
    }

    /**
     * An unset value reads as "W1", so nothing stored and "W1" stored look the same to callers.
     */
    public static String getPreferWristVersion(Context context) {
        SharedPreferences pre = PreferenceManager.getDefaultSharedPreferences(context);
        return pre.getString("wrist_version", "W1");
    }

    public static String getPreferEnterprise(Context context) {
        SharedPreferences pre = PreferenceManager.getDefaultSharedPreferences(context);
        return pre.getString("enterprise_name", "");
    }

    public static boolean getPreferIsHealthyManagementGuided(Context context) {
        SharedPreferences pre = PreferenceManager.getDefaultSharedPreferences(context);
        return pre.getBoolean("healthyManagement_guide", false);
    }

    public static boolean getPreferIsMotionGuided(Context context) {
        SharedPreferences pre = PreferenceManager.getDefaultSharedPreferences(context);
        return pre.getBoolean("motion_guide", false);
    }

    /**
     * 修改或是存储SharedPreferences中的Boolean类型变量
     */
    public static void modifyBooleanValueInPreferences(Context context, String key, Boolean value) {
        SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(context).edit();  //获取编辑器
        edit.putBoolean(key, value);
        // commit writes on the calling thread before returning, and its boolean success result is
        // dropped here.
        edit.commit();
    }

    /**
     * 修改或是存储SharedPreferences中的String类型数据
     */
    public static void modifyStringValueInPreferences(Context context, String key, String value) {
        SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(context).edit();  //获取编辑器
        // Passing a null value removes the key, as SharedPreferences.Editor.putString defines.
        edit.putString(key, value);
        edit.commit();
    }

    /**
     * 得到SharedPreferences中存储的String类型值
     */
    public static String getStringValueInPreferences(Context context, String key) {
        // Returns null for an absent key, unlike getStringValue, which lets the caller choose the
        // fallback.
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        return sp.getString(key,null);
    }

    public static boolean getPreferPostJPushID(Context context) {
        SharedPreferences pre = PreferenceManager.getDefaultSharedPreferences(context);
        return pre.getBoolean("post_jpush_id", false);
    }

    public static boolean getPreferIsTelIncomeOpen(Context context) {
        SharedPreferences pre = PreferenceManager.getDefaultSharedPreferences(context);
        return pre.getBoolean("telincome_open", false);
    }

    public static boolean getPreferIsMSGIncomeOpen(Context context) {
        SharedPreferences pre = PreferenceManager.getDefaultSharedPreferences(context);
        return pre.getBoolean("msgincome_open", false);
    }

    /**
     * Stores an int, which the int getters below read back with a fallback of 0.
     */
    public static void modifyIntValueInPreferences(Context context, String key, int value) {
        SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(context).edit();  //获取编辑器
        edit.putInt(key, value);
        edit.commit();
    }

    //清除数据
    public static void clearData(Context context) {
        SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(context).edit();  //获取编辑器
        // clear removes every key in the default store, including the token, user name and all
        // flags, not only login data.
        edit.clear();
        edit.commit();
    }

    /**
     * This and the other reminder getters below behave identically: each reads the caller's key as
     * an int and returns 0 when it is absent, so a missing hour, minute or interval cannot be told
     * apart from a stored 0.
     */
    public static int getPreferRemindStartHour(Context context, String key) {
        SharedPreferences pre = PreferenceManager.getDefaultSharedPreferences(context);
        return pre.getInt(key, 0);
    }

    public static int getRemindPrefer(Context context, String key) {
        SharedPreferences pre = PreferenceManager.getDefaultSharedPreferences(context);
        return pre.getInt(key, 0);
    }

    public static int getPreferRemindEndHour(Context context, String key) {
        SharedPreferences pre = PreferenceManager.getDefaultSharedPreferences(context);
        return pre.getInt(key, 0);
    }

    public static int getPreferRemindStartMinute(Context context, String key) {
        SharedPreferences pre = PreferenceManager.getDefaultSharedPreferences(context);
        return pre.getInt(key, 0);
    }

    public static int getPreferRemindEndMinute(Context context, String key) {
        SharedPreferences pre = PreferenceManager.getDefaultSharedPreferences(context);
        return pre.getInt(key, 0);
    }

    public static int getPreferRemindInterval(Context context, String key) {
        SharedPreferences pre = PreferenceManager.getDefaultSharedPreferences(context);
        return pre.getInt(key, 0);
    }

    public static int getIntValue(Context context, String key){
        SharedPreferences pre = PreferenceManager.getDefaultSharedPreferences(context);
        return pre.getInt(key, 0);
    }

    /**
     * Generic string read where the caller supplies the fallback, which may itself be null.
     */
    public static String getStringValue(Context context, String key, String def){
        SharedPreferences pre = PreferenceManager.getDefaultSharedPreferences(context);
        return pre.getString(key, def);
    }

}
