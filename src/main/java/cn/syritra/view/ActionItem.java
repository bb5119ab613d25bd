/*
 * Holds a popup entry's title and its drawable, which is loaded from the resource id once, in the
 * constructor.
 */
package cn.syritra.view;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * 标题栏弹窗中的一项：图标和文字
 */
public class ActionItem {
	final Drawable mDrawable;
	final CharSequence mTitle;

	public ActionItem(Context context, CharSequence title, int drawableId) {
		this.mTitle = title;
		this.mDrawable = context.getResources().getDrawable(drawableId);
	}
}
