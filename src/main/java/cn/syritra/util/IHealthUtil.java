/*
 * Starts a single 50 ms vibration through the system vibrator service, which needs the VIBRATE
 * permission.
 */
package cn.syritra.util;

import android.content.Context;
import android.os.Vibrator;

public class IHealthUtil {
    private static final long VIBRATE_DURATION = 50;
    
    public static void playVibrate(Context context){
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);  
        vibrator.vibrate(VIBRATE_DURATION);
    }
}
