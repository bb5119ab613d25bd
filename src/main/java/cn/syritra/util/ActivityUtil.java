/*
 * Static helpers shared by activities: request and result codes for activity results, screen size
 * lookup, registration with the application's activity stack, a share chooser, and two logout
 * paths. Both logout paths save a few preference values, wipe stored preferences and cookies,
 * write the saved values back, reset the HTTP client, then close the current and main activities
 * and open the login screen.
 */
package cn.syritra.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import cn.syritra.application.IHealthApplication;
import cn.syritra.controller.IHealthActivity;
import cn.syritra.controller.LoginActivity_;
import cn.syritra.dao.GPSMainDAO;
import cn.syritra.http.IHealthClient;

import java.io.File;

public class ActivityUtil {

    /**
     * Request codes run from 1001 upward and each result code reuses the last digits with 2000,
     * e.g. REQUEST_EDITNAME 1004 pairs with RESULT_EDITNAME 2004.
     */
    public static final int REQUEST_LOGINACTIVITY = 1001;
    public static final int RESULT_LOGINACTIVITY = 2001;

    public static final int REQUEST_BAIDUMAPACTIVITY = 1002;
    public static final int RESULT_BAIDUMAPACTIVITY = 2002;

    public static final int REQUEST_PLANEXCUTEACTIVITY = 1003;

    public static final int REQUEST_EDITNAME = 1004;
    public static final int RESULT_EDITNAME = 2004;

    public static final int REQUEST_SWEEP_FAMILY_CODE = 1005;
    public static final int RESULT_SWEEP_FAMILY_CODE = 2005;

    public static final int REQUEST_FRIENDS_CIRCLE = 1006;
    public static final int RESULT_FRIENDS_CIRCLE = 2006;

    public static final int REQUEST_SWEEP_WRIST_CODE = 1007;
    public static final int RESULT_SWEEP_WRIST_CODE = 2007;

    public static final int REQUEST_MEDICINE = 1008;
    public static final int RESULT_MEDICINE = 2008;

    public static final int REQUEST_SITLONG = 1009;
    public static final int RESULT_SITLONG = 2009;

    public static final int REQUEST_CHANGE_MOBILE = 1010;
    public static final int RESULT_CHANGE_MOBILE = 2010;

    public static final int REQUEST_HOSPITALRECORD = 1011;
    public static final int RESULT_HOSPITALRECORD = 2011;

    public static final int REQUEST_SEARCH_CIRCLE = 1012;
    public static final int RESULT_SEARCH_CIRCLE = 2012;

    public static final int REQUEST_CREATE_CIRCLE = 1013;
    public static final int RESULT_CREATE_CIRCLE = 2013;

    public static final int REQUEST_CIRCLE_DETAIL = 1014;
    public static final int RESULT_CIRCLE_DETAIL = 2014;

    public static final int REQUEST_BIND_IDNO = 1015;
    public static final int RESULT_BIND_IDNO = 2015;

    public static final int REQUEST_SWITCHPERSON = 1016;
    public static final int RESULT_SWITCHPERSON = 2016;

    public static final int REQUEST_NEW_MOTION = 1017;
    public static final int RESULT_NEW_MOTION = 2017;

    public static final int RESULT_LYTS = 2018;

    /**
     * These two use five digits, so they stay outside the 2001 to 2018 result range.
     */
    public static final int RESULT_BACK_COUNTDOWN = 20032;
    public static final int RESULT_BACK_MOTION = 20031;

    private ActivityUtil() {}

    /**
     * The cast throws ClassCastException if the application object is not an IHealthApplication.
     */
    public static IHealthApplication getApplication(Activity activity) {
        return (IHealthApplication) activity.getApplication();
    }

    public static int getScreenWidth(Activity activity) {
        DisplayMetrics dm = getDisplayMetrics(activity);

        return dm.widthPixels;
    }

    public static int getScreenHeight(Activity activity) {
        DisplayMetrics dm = getDisplayMetrics(activity);

        return dm.heightPixels;
    }

    /**
     * Fills a fresh DisplayMetrics from the window's default display; the width and height it
     * reports are in pixels.
     */
    private static DisplayMetrics getDisplayMetrics(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);

        return dm;
    }

    /**
     * Pair with onActivityDestroy from the matching lifecycle callback so the application's
     * activity stack adds and removes the same activity.
     */
    public static void onActivityCreate(Activity activity) {
        getApplication(activity).getActivityStack().onActivityCreate(activity);
    }

    public static void shareMsg(Activity activity, String activityTitle,
            String msgTitle, String msgText, String imgPath) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        // A null or empty path sends plain text; a path to an existing file attaches it as an
        // image/jpg stream. A path that names no file leaves the intent with no MIME type.
        if (imgPath == null || imgPath.equals("")) {
            intent.setType("text/plain");
        } else {
            File f = new File(imgPath);
            if (f != null && f.exists() && f.isFile()) {
                intent.setType("image/jpg");
                Uri u = Uri.fromFile(f);
                intent.putExtra(Intent.EXTRA_STREAM, u);
            }
        }
        intent.putExtra(Intent.EXTRA_SUBJECT, msgTitle);
        intent.putExtra(Intent.EXTRA_TEXT, msgText);

        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        activity.startActivity(Intent.createChooser(intent, activityTitle));
    }

    public static void onActivityDestroy(Activity activity) {
        getApplication(activity).getActivityStack().onActivityDestroy(activity);
    }

    public static void logout(Activity activity) {
        // The login name, guide version and motion-guide flag are read before the wipe and written
        // back after it, so these three values outlast logout.
        String userName = PreferenceUtils.getPreferLoginName(activity);
        int guiderVersion = PreferenceUtils.getIntValue(activity, "GUIDE_VERSION");
        boolean isMotionGuided = PreferenceUtils.getPreferIsMotionGuided(activity);
        PreferenceUtils.clearData(activity);
        // On older Android versions CookieSyncManager must be created before CookieManager is
        // used; removing every cookie ends any web session.
        CookieSyncManager.createInstance(activity);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookie();
        // Deletes every file in the app's shared_prefs directory, not only what clearData cleared;
        // the three saved values are written after this step so they are recreated.
        deleteFilesByDirectory(new File("/data/data/"+ activity.getPackageName() + "/shared_prefs"));
        PreferenceUtils.modifyStringValueInPreferences(activity, "username", userName);
        PreferenceUtils.modifyIntValueInPreferences(activity, "GUIDE_VERSION", guiderVersion);
        PreferenceUtils.modifyBooleanValueInPreferences(activity, "motion_guide", isMotionGuided);

        // Logout also deletes all rows held by GPSMainDAO and resets the shared HTTP client.
        new GPSMainDAO(activity).deleteAll();
        IHealthClient.resetAsyncHttpClient();

        // Both the calling activity and the main IHealthActivity instance are finished before the
        // login screen opens.
        activity.finish();
        IHealthActivity.INSTANCE.finish();
        Intent intent = new Intent(activity, LoginActivity_.class);
        activity.startActivity(intent);
    }

    /**
     * Like logout, but keeps only the login name, leaves GPSMainDAO data in place, and adds an
     * "onRestar" extra to the login intent.
     */
    public static void reLogout(Activity activity) {
        String usrname = PreferenceUtils.getPreferLoginName(activity);
        PreferenceUtils.clearData(activity);
        deleteFilesByDirectory(new File("/data/data/"+ activity.getPackageName() + "/shared_prefs"));
        PreferenceUtils.modifyStringValueInPreferences(activity, "username", usrname);
        CookieSyncManager.createInstance(activity);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookie();

        IHealthClient.resetAsyncHttpClient();

        activity.finish();
        IHealthActivity.INSTANCE.finish();
        Intent intent = new Intent(activity, LoginActivity_.class);
        intent.putExtra("onRestar", "onRestar");
        activity.startActivity(intent);
    }

    private static void deleteFilesByDirectory(File directory) {
        if (directory != null && directory.exists() && directory.isDirectory()) {
            // Only direct children are deleted; a subdirectory that is not empty stays, because
            // File.delete fails on it.
            for (File item : directory.listFiles()) {
                item.delete();
            }
        }
    }
}
