package cn.syritra.util;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Gives a width-based scale factor: screen width in pixels over a 480-pixel reference, e.g. 720
 * gives 1.5. An instance only holds a context.
 */
public class MediaManager {
    public Context mContext;

    public MediaManager(Context context) {
        mContext = context;
    }

    public static float getFontRate(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return (float) metrics.widthPixels / 480;
    }
}
