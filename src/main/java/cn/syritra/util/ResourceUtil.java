/*
 * Static wrappers that resolve color, drawable and string resource IDs through the given Context's
 * Resources.
 */
package cn.syritra.util;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class ResourceUtil {

    public static int getResourcesColor(Context context, int resColorId) {
        // An ID that does not exist makes Resources throw Resources.NotFoundException.
        return context.getResources().getColor(resColorId);
    }

    public static Drawable getResourcesDrawable(Context context, int drawableId) {
        return context.getResources().getDrawable(drawableId);
    }

    public static String getResourcesString(Context context, int resStringId) {
        return context.getResources().getString(resStringId);
    }


}
