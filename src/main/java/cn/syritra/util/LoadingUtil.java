package cn.syritra.util;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import cn.syritra.R;

/**
 * Keeps one shared loading dialog and a count of show calls. A new dialog is built only when the
 * context differs from the last one; a repeat call from the same context reuses it. Each dismiss
 * hides the dialog at once and lowers the count, which is never allowed below zero.
 */
public class LoadingUtil {
    private static int mDismissCount = 0;
    private static Context mContext;
    private static Dialog mProgressDialog;

    public static void show(Context context) {
        if (mContext != context) {
            mContext = context;
            LayoutInflater mInflater = LayoutInflater.from(mContext);
            View mView = mInflater.inflate(R.layout.dialog_loading, null);

            mProgressDialog = new Dialog(mContext, R.style.LoadingDialog);
            // The dialog is cancelable, so the back key can close it without changing the count.
            mProgressDialog.setCancelable(true);
            mProgressDialog.setContentView(mView, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
        }

        mDismissCount++;
        if (mDismissCount <= 0) {
            return;
        }

        if (!mProgressDialog.isShowing()) {
            mProgressDialog.show();
        }
    }

    /**
     * AbstractResponseHandler calls this on every failed request.
     */
    public static void dismiss() {
        mProgressDialog.dismiss();
        mDismissCount--;
        if (mDismissCount < 0) {
            mDismissCount = 0;
        }
    }
}
