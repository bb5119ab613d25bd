/*
 * Clips drawing to a circle on every frame. The path is rebuilt from the current size, the canvas
 * is clipped, the image is drawn, and then the canvas is restored.
 */
package cn.syritra.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形图片，用于头像：只显示以控件中心为圆心、短边为直径的圆内部分
 */
public class CircleImageView extends ImageView {

	private final Path mClipPath = new Path();

	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// For example, a 200x100 view gives radius 50 around (100, 50).
		float radius = Math.min(getWidth(), getHeight()) / 2f;
		mClipPath.reset();
		mClipPath.addCircle(getWidth() / 2f, getHeight() / 2f, radius, Path.Direction.CW);
		int save = canvas.save();
		canvas.clipPath(mClipPath);
		super.onDraw(canvas);
		// Restoring the saved state keeps the clip from affecting later drawing on the canvas.
		canvas.restoreToCount(save);
	}
}
