package cn.syritra.util;

import android.content.Context;
import android.widget.Toast;

/**
 * Short toasts. A null context (e.g. IHealthActivity.INSTANCE before the main screen exists) falls
 * back to the application, so the prompt is still shown.
 */
public class PromptUtil {

    public static void show(Context context, String message) {
        Context target = getContext(context);
        if (target != null) {
            Toast.makeText(target, message, Toast.LENGTH_SHORT).show();
        }
    }

    public static void show(Context context, int resId) {
        Context target = getContext(context);
        if (target != null) {
            Toast.makeText(target, resId, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns the given context whenever it is non-null.
     */
    private static Context getContext(Context context) {
        if (context != null) {
            return context;
        }
        // The fallback goes through reflection. Any failure yields null, and the toast is then
        // skipped without an error.
        try {
            // The running application, from the framework's activity thread.
            return (Context) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            return null;
        }
    }
}
