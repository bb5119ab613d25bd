package cn.syritra.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import cn.syritra.log.Logger;

/**
 * Reports whether the active network is connected, and can show a prompt when it is not.
 */
public class NetworkUtils {

    private static final Logger LOGGER = Logger.getLogger(NetworkUtils.class);

    /**
     * 判断上网是否打开
     */
    public static boolean isConnect(Context context) {
        // Any exception, such as a SecurityException when the network-state permission is missing,
        // is printed and treated as offline.
        try {
            ConnectivityManager connectivity = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivity != null) {
                NetworkInfo info = connectivity.getActiveNetworkInfo();
                LOGGER.method("isConnected").debug(info);
                // True needs a non-null active network that reports isConnected and the CONNECTED
                // state; with no active network the result is false.
                if (info != null && info.isConnected()) {
                    if (info.getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static boolean isConnectWithTip(Context context, String tip) {
        boolean isConnect = isConnect(context);
        if (!isConnect) {
            // The prompt appears only when offline; the result is returned either way so the
            // caller can stop its request.
            PromptUtil.show(context, tip);
        }

        return isConnect;
    }

}
