/*
 * Decodes an image file at the given path into a full-size Bitmap.
 */
package cn.syritra.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class CommonUtil {

    /**
     * 读取本地图片文件；文件不存在或无法解码时返回 null
     */
    public static Bitmap getBitmapInLocal(String path) {
        return BitmapFactory.decodeFile(path);
    }
}
