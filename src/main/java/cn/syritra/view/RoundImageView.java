/*
 * Clips drawing to a rounded rectangle covering the whole view, rebuilt from the current size on
 * every draw. setRectRadius stores the radius and redraws; a radius of 0 leaves square corners.
 */
package cn.syritra.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆角图片，圆角半径（像素）由setRectRadius设置
 */
public class RoundImageView extends ImageView {

	private final Path mClipPath = new Path();
	private final RectF mRect = new RectF();
	private float mRadius;

	public RoundImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setRectRadius(float radius) {
		mRadius = radius;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		mRect.set(0, 0, getWidth(), getHeight());
		mClipPath.reset();
		// For example, radius 20 on a 100x100 view rounds each corner with a 20 px arc.
		mClipPath.addRoundRect(mRect, mRadius, mRadius, Path.Direction.CW);
		int save = canvas.save();
		canvas.clipPath(mClipPath);
		super.onDraw(canvas);
		// Restoring keeps the clip from affecting later drawing.
		canvas.restoreToCount(save);
	}
}
