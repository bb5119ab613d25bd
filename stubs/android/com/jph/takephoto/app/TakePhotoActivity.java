package com.jph.takephoto.app;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import com.jph.takephoto.model.TResult;

/**
 * Stand-in for the photo picker library's activity base, which no registry serves. It owns a
 * TakePhoto for the activity and hands it every activity result, so the picker's own requests
 * end in takeSuccess, takeFail or takeCancel.
 */
public class TakePhotoActivity extends Activity implements TakePhoto.TakeResultListener {

    private TakePhoto mTakePhoto;

    public TakePhoto getTakePhoto() {
        if (mTakePhoto == null) {
            mTakePhoto = new TakePhoto(this, this);
        }
        return mTakePhoto;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        getTakePhoto().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void takeSuccess(TResult result) {
    }

    @Override
    public void takeFail(TResult result, String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void takeCancel() {
    }
}
