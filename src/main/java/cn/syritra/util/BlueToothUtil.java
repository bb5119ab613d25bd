/*
 * Checks in order for the BLE feature, the Bluetooth system service and a Bluetooth adapter. At
 * the first one missing it shows a toast and returns false; true means all three are present.
 */
package cn.syritra.util;

import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.widget.Toast;

public class BlueToothUtil {

    public static boolean isSupportSansui(Context context) {
        if (!context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            Toast.makeText(context, "不支持ble蓝牙", Toast.LENGTH_SHORT).show();
            return false;
        } else if (context.getSystemService(Context.BLUETOOTH_SERVICE) == null) {
            Toast.makeText(context, "抱歉，您的系统版本暂不支持此功能！", Toast.LENGTH_SHORT).show();
            return false;
        } else if (((BluetoothManager)context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter() == null) {
            Toast.makeText(context, "抱歉，您的设备不支持蓝牙", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }
}
