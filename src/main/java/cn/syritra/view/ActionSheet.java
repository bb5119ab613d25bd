/*
 * Builds, shows and returns a dialog that is anchored to the bottom and spans the full width, so
 * the caller can dismiss it. showSheet inflates the layout and, when given a listener, walks it
 * with bindButtons. It then sets up the window and shows the dialog. Touching outside cancels the
 * dialog, which calls the cancel listener.
 */
package cn.syritra.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

/**
 * 从屏幕底部弹出的选择框
 * The layout is inflated with the caller's context, so android:onClick="onActionSheetClicked" in
 * it reaches the activity. With a listener, every clickable view that has an id reports that id
 * to it instead.
 */
public class ActionSheet {

	/**
	 * 选择框按钮的回调，参数为被点击按钮的id
	 */
	public interface OnActionSheetSelected {
		void onClick(int whichButton);
	}

	private ActionSheet() {
	}

	public static Dialog showSheet(Context context, int layoutId, final OnActionSheetSelected actionSheetSelected,
			DialogInterface.OnCancelListener cancelListener) {
		// The layout is inflated without a parent, so the layout_ attributes on the layout's root
		// are ignored.
		View content = LayoutInflater.from(context).inflate(layoutId, null);
		if (actionSheetSelected != null) {
			bindButtons(content, actionSheetSelected);
		}
		Dialog dialog = new Dialog(context);
		// This must come before setContentView, because requesting a window feature after content
		// is added throws.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(content);
		Window window = dialog.getWindow();
		window.setGravity(Gravity.BOTTOM);
		// Width fills the screen and height wraps the sheet's content.
		window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setOnCancelListener(cancelListener);
		dialog.show();
		return dialog;
	}

	private static void bindButtons(View view, final OnActionSheetSelected actionSheetSelected) {
		if (view.isClickable() && view.getId() != View.NO_ID) {
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					actionSheetSelected.onClick(v.getId());
				}
			});
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				// Children are visited even when the group itself was bound, so each nested button
				// reports its own id.
				bindButtons(group.getChildAt(i), actionSheetSelected);
			}
		}
	}
}
