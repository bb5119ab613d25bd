package cn.syritra.util;

import cn.syritra.R;

import com.jph.takephoto.app.TakePhoto;

/**
 * Picture options for the avatar action sheet: how many pictures to pick, the size they are
 * cropped to, whether to crop and compress, and whether the document picker is used instead of
 * the gallery. onClick starts TakePhoto with them for the sheet's photo or local button.
 */
public class CustomHelper {

    private int limit;
    private int width;
    private int height;
    private boolean crop;
    private boolean compress;
    private boolean fromDocuments;

    /**
     * No checks are made here; limit, width and height are stored exactly as given.
     */
    public static CustomHelper of(int limit, int width, int height, boolean crop, boolean compress, boolean fromDocuments) {
        CustomHelper helper = new CustomHelper();
        helper.limit = limit;
        helper.width = width;
        helper.height = height;
        helper.crop = crop;
        helper.compress = compress;
        helper.fromDocuments = fromDocuments;
        return helper;
    }

    public void onClick(int viewId, TakePhoto takePhoto) {
        // Width and height go through only when crop is on; otherwise 0 and 0 are passed. Options
        // are set before either pick starts.
        takePhoto.setOptions(crop ? width : 0, crop ? height : 0, compress);
        // Any other view id sets the options and starts nothing.
        switch (viewId) {
            case R.id.actionsheet_avatar_photo:
                takePhoto.onPickFromCapture();
                break;
            case R.id.actionsheet_avatar_local:
                takePhoto.onPickFromGallery(limit, fromDocuments);
                break;
        }
    }
}
