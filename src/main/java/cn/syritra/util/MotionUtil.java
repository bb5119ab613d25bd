/*
 * Formats an AMap location result as newline-separated text for display, treating error code 0 as
 * success.
 */
package cn.syritra.util;

import com.amap.api.location.AMapLocation;

public class MotionUtil {

    /**
     * 定位结果文本，按行：状态、纬度、经度。定位成功时状态与 R.string.positioning_success 相同，
     * 否则为 "定位失败"，后面是错误码和错误信息。
     */
    public static String getLocationStr(AMapLocation location) {
        // A null result gives only the failure word, with no code or info lines.
        if (location == null) {
            return "定位失败";
        }
        StringBuffer sb = new StringBuffer();
        if (location.getErrorCode() == 0) {
            sb.append("定位成功").append("\n");
            sb.append(location.getLatitude()).append("\n");
            sb.append(location.getLongitude());
        } else {
            sb.append("定位失败").append("\n");
            sb.append(location.getErrorCode()).append("\n");
            sb.append(location.getErrorInfo());
        }
        return sb.toString();
    }
}
