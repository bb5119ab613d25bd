/*
 * Rounds half-up through a BigDecimal built from the float's shortest decimal string, so 2.675f
 * becomes 2.68 at scale 2.
 */
package cn.syritra.util;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class MathUtil {

    /**
     * 四舍五入保留 scale 位小数，例如 round(3.14159f, 2) 得 3.14
     */
    public static float round(float value, int scale) {
        return new BigDecimal(Float.toString(value)).setScale(scale, RoundingMode.HALF_UP).floatValue();
    }
}
