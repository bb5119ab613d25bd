package com.jph.takephoto.model;

/**
 * Stand-in for the photo picker library's picked image, which no registry serves: the path of
 * the file the picker wrote, after any crop and compression.
 */
public class TImage {

    private final String mCompressPath;

    public TImage(String compressPath) {
        mCompressPath = compressPath;
    }

    public String getCompressPath() {
        return mCompressPath;
    }
}
