/*
 * Starts a gallery, document or camera request, and the host activity must then hand its
 * onActivityResult to the same instance: other request codes are ignored, any result other than
 * RESULT_OK calls takeCancel, and a camera result reads the file that onPickFromCapture made, so
 * the two calls must not be split across instances. Each returned picture is first copied into the
 * cache, then, if a crop size or compression is set, decoded at a power-of-two sample size no
 * smaller than the crop and written to a new JPEG file. Any read failure reports takeFail.
 */
package com.jph.takephoto.app;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import com.jph.takephoto.model.TImage;
import com.jph.takephoto.model.TResult;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * Stand-in for the photo picker library, which no registry serves. It asks the device's gallery
 * (or document picker) or camera for pictures, copies each into a file in the app's cache,
 * optionally crops it to the set size from its centre and compresses it, and reports the files
 * to the listener. Its request codes keep clear of the app's own.
 */
public class TakePhoto {

    public interface TakeResultListener {
        void takeSuccess(TResult result);

        void takeFail(TResult result, String msg);

        void takeCancel();
    }

    private static final int RC_PICK = 3001;
    private static final int RC_CAPTURE = 3002;

    private final Activity mActivity;
    private final TakeResultListener mListener;

    private int mCropWidth;
    private int mCropHeight;
    private boolean mCompress;
    private int mLimit = 1;
    private File mCaptureFile;

    public TakePhoto(Activity activity, TakeResultListener listener) {
        mActivity = activity;
        mListener = listener;
    }

    /** A crop size of 0 keeps each picture's own size. */
    public void setOptions(int cropWidth, int cropHeight, boolean compress) {
        mCropWidth = cropWidth;
        mCropHeight = cropHeight;
        mCompress = compress;
    }

    /** Picks up to limit pictures through the gallery, or through the document picker. */
    public void onPickFromGallery(int limit, boolean fromDocuments) {
        mLimit = limit;
        Intent intent;
        if (fromDocuments) {
            intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            intent.addCategory(Intent.CATEGORY_OPENABLE);
        } else {
            intent = new Intent(Intent.ACTION_PICK);
            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        }
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, limit > 1);
        mActivity.startActivityForResult(intent, RC_PICK);
    }

    /**
     * Takes one picture with the camera into a file URI, as the app does before M; later
     * platforms need a content URI, and the app uses its own camera path there.
     */
    public void onPickFromCapture() {
        try {
            mCaptureFile = newFile(mActivity.getExternalCacheDir());
        } catch (IOException e) {
            mListener.takeFail(new TResult(new ArrayList<TImage>()), "无法创建图片文件");
            return;
        }
        mLimit = 1;
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mCaptureFile));
        mActivity.startActivityForResult(intent, RC_CAPTURE);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != RC_PICK && requestCode != RC_CAPTURE) {
            return;
        }
        if (resultCode != Activity.RESULT_OK) {
            mListener.takeCancel();
            return;
        }
        ArrayList<Uri> uris = new ArrayList<Uri>();
        if (requestCode == RC_CAPTURE) {
            uris.add(Uri.fromFile(mCaptureFile));
        } else if (data != null && data.getClipData() != null) {
            ClipData clip = data.getClipData();
            for (int i = 0; i < clip.getItemCount() && i < mLimit; i++) {
                uris.add(clip.getItemAt(i).getUri());
            }
        } else if (data != null && data.getData() != null) {
            uris.add(data.getData());
        }
        ArrayList<TImage> images = new ArrayList<TImage>();
        if (uris.isEmpty()) {
            mListener.takeFail(new TResult(images), "没有选择图片");
            return;
        }
        try {
            for (Uri uri : uris) {
                images.add(new TImage(process(copyToCache(uri)).getPath()));
            }
        } catch (IOException e) {
            mListener.takeFail(new TResult(images), "图片读取失败");
            return;
        }
        mListener.takeSuccess(new TResult(images));
    }

    private File copyToCache(Uri uri) throws IOException {
        InputStream in = mActivity.getContentResolver().openInputStream(uri);
        if (in == null) {
            throw new FileNotFoundException(uri.toString());
        }
        File file = newFile(mActivity.getCacheDir());
        OutputStream out = new FileOutputStream(file);
        try {
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
        } finally {
            in.close();
            out.close();
        }
        return file;
    }

    /** Crops the picture to the set size from its centre and writes it out, compressed if set. */
    private File process(File original) throws IOException {
        if (mCropWidth <= 0 && !mCompress) {
            return original;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        decode(original, options);
        options.inSampleSize = 1;
        while (mCropWidth > 0 && options.outWidth / (options.inSampleSize * 2) >= mCropWidth
                && options.outHeight / (options.inSampleSize * 2) >= mCropHeight) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        Bitmap bitmap = decode(original, options);
        if (bitmap == null) {
            throw new IOException("not an image: " + original);
        }
        if (mCropWidth > 0) {
            float scale = Math.max((float) mCropWidth / bitmap.getWidth(), (float) mCropHeight / bitmap.getHeight());
            int width = Math.min(bitmap.getWidth(), Math.round(mCropWidth / scale));
            int height = Math.min(bitmap.getHeight(), Math.round(mCropHeight / scale));
            bitmap = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - width) / 2, (bitmap.getHeight() - height) / 2, width, height);
            bitmap = Bitmap.createScaledBitmap(bitmap, mCropWidth, mCropHeight, true);
        }
        File file = newFile(mActivity.getCacheDir());
        OutputStream out = new FileOutputStream(file);
        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, mCompress ? 80 : 100, out);
        } finally {
            out.close();
        }
        return file;
    }

    private static Bitmap decode(File file, BitmapFactory.Options options) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
    }

    private static File newFile(File parent) throws IOException {
        if (parent == null) {
            throw new IOException("no storage");
        }
        File dir = new File(parent, "takephoto");
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        return File.createTempFile("img", ".jpg", dir);
    }
}
