package com.umeng.socialize.media;

import android.content.Context;

/**
 * Stand-in for the Umeng share SDK's image, which no registry serves. Sharing is not rebuilt and
 * shares carry no picture, so the image is only created.
 */
public class UMImage {

    public UMImage(Context context, String url) {
    }
}
