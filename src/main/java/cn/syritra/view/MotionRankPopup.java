/*
 * Adds nothing to TitlePopup; width and height go straight to its constructor.
 */
package cn.syritra.view;

import android.content.Context;

/**
 * 排行榜标题的排名类型弹窗
 */
public class MotionRankPopup extends TitlePopup {

	public MotionRankPopup(Context context, int width, int height) {
		super(context, width, height);
	}
}
