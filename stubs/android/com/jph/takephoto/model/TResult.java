package com.jph.takephoto.model;

import java.util.ArrayList;

/**
 * Stand-in for the photo picker library's result, which no registry serves: the images picked.
 */
public class TResult {

    private final ArrayList<TImage> mImages;

    public TResult(ArrayList<TImage> images) {
        mImages = images;
    }

    public ArrayList<TImage> getImages() {
        return mImages;
    }
}
