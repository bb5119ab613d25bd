/*
 * Creates a rounded red text badge and attaches it over a target view. The constructor styles the
 * text and background, then swaps the target for a FrameLayout holding the target and the badge.
 * setBadgePosition and setBadgeMargin store their values and rebuild the badge's layout params
 * through applyPosition. show and hide only toggle visibility.
 */
package cn.syritra.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * 贴在目标控件角上的红色数字提示
 * The target is moved into a FrameLayout that takes its place and layout params in the parent,
 * and the badge sits on top of it. It starts hidden; show() makes it visible.
 */
public class BadgeView extends TextView {

	// 提示显示的位置
	public static final int POSITION_TOP_LEFT = 1;
	public static final int POSITION_TOP_RIGHT = 2;
	public static final int POSITION_BOTTOM_LEFT = 3;
	public static final int POSITION_BOTTOM_RIGHT = 4;
	public static final int POSITION_CENTER = 5;

	/**
	 * Top-right unless changed; margins start at zero.
	 */
	private int mPosition = POSITION_TOP_RIGHT;
	private int mHorizontalMargin;
	private int mVerticalMargin;

	public BadgeView(Context context, View target) {
		super(context);
		setTextColor(Color.WHITE);
		setGravity(Gravity.CENTER);
		GradientDrawable background = new GradientDrawable();
		background.setColor(Color.RED);
		// A 100 px radius gives the background fully round ends at badge sizes.
		background.setCornerRadius(100);
		setBackgroundDrawable(background);
		setVisibility(View.GONE);
		// If the target is null or has no ViewGroup parent, nothing is wrapped and the badge is
		// never added to any layout.
		if (target != null && target.getParent() instanceof ViewGroup) {
			ViewGroup parent = (ViewGroup) target.getParent();
			// The slot and params are read before removal so the container takes exactly the
			// target's place.
			int index = parent.indexOfChild(target);
			ViewGroup.LayoutParams params = target.getLayoutParams();
			parent.removeView(target);
			FrameLayout container = new FrameLayout(context);
			// 容器沿用目标的id，父布局中按id排列的规则仍然有效
			container.setId(target.getId());
			parent.addView(container, index, params);
			// The target is centred inside the container, which is sized by the target's old
			// params.
			container.addView(target, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
					FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
			// The badge is added last so it draws above the target.
			container.addView(this);
			// This must run after addView: until the badge holds FrameLayout params, applyPosition
			// only returns.
			applyPosition();
		}
	}

	public void setBadgePosition(int position) {
		mPosition = position;
		applyPosition();
	}

	public void setBadgeMargin(int margin) {
		setBadgeMargin(margin, margin);
	}

	public void setBadgeMargin(int horizontal, int vertical) {
		mHorizontalMargin = horizontal;
		mVerticalMargin = vertical;
		applyPosition();
	}

	private void applyPosition() {
		// Before the badge is inside the container, position and margin are only stored.
		if (!(getLayoutParams() instanceof FrameLayout.LayoutParams)) {
			return;
		}
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		switch (mPosition) {
		case POSITION_TOP_LEFT:
			lp.gravity = Gravity.TOP | Gravity.LEFT;
			break;
		case POSITION_BOTTOM_LEFT:
			lp.gravity = Gravity.BOTTOM | Gravity.LEFT;
			break;
		case POSITION_BOTTOM_RIGHT:
			lp.gravity = Gravity.BOTTOM | Gravity.RIGHT;
			break;
		case POSITION_CENTER:
			lp.gravity = Gravity.CENTER;
			break;
		// POSITION_TOP_RIGHT and any unknown value land here.
		default:
			lp.gravity = Gravity.TOP | Gravity.RIGHT;
			break;
		}
		// Only the edges that the gravity anchors to take effect: top-right with (4, 2) sits 4 px
		// from the right and 2 px from the top. For POSITION_CENTER, left and right cancel out.
		lp.setMargins(mHorizontalMargin, mVerticalMargin, mHorizontalMargin, mVerticalMargin);
		setLayoutParams(lp);
	}

	public void show() {
		setVisibility(View.VISIBLE);
	}

	public void hide() {
		setVisibility(View.GONE);
	}
}
