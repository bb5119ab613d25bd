/*
 * Draws a circular progress ring: a grey full circle as the track, a colored arc sweeping
 * clockwise from the top in proportion to currentCount/maxCount, and the truncated percentage in
 * the centre. The setters validate and store the counts, and onDraw recomputes everything from
 * those two values on each pass. The arc color depends on which third of the range the progress
 * falls in, moving from solid yellow to gradients that add orange and then red. onMeasure records
 * the size used for the gradient span, while the ring itself is sized from the width alone.
 */
package cn.syritra.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

public class ProgressView extends View{
    //画笔和文字的画笔
    private Paint mPaint,mBgPaint,mTextPaint;
    private float maxCount,currentCount;
    private int mWidth, mHeight;
    /**
     * Opaque ARGB stops in drawing order: yellow, then orange, then red.
     */
    private static final int[] SECTION_COLORS = new int[] { 0xFFFFFF00,0xFFFF7F50,0xffff0000 };

    public ProgressView(Context context, AttributeSet attrs, int defStyleAttr){
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public ProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProgressView(Context context) {
        this(context, null);
    }

    private void init(Context context) {
        mPaint = new Paint();
        mBgPaint = new Paint();
        mTextPaint = new Paint();
        // Progress starts at 0 out of 100, so an untouched view draws only the grey track.
        maxCount = 100;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        mPaint.setStrokeWidth(30);
        mBgPaint.setStrokeWidth(30);
        mTextPaint.setStrokeWidth(0);
        int center = getWidth() / 2;
        // The stroke straddles the circle's path, so half its width is subtracted to keep the ring
        // inside the view; e.g. width 300 gives center 150 and radius 150 - 15 = 135.
        final int radius = (int) (center - mPaint.getStrokeWidth() / 2);
        //画背景圆环
        mBgPaint.setAntiAlias(true);
        mBgPaint.setStyle(Paint.Style.STROKE);
        mBgPaint.setColor(0xFFDCDCDC);
        canvas.drawCircle(center, center, radius, mBgPaint);
        //画渐层
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.STROKE);
        float rate = currentCount/maxCount;

        if(rate <= 0.33333334f) {
            // 清除之前设置的渐变，否则纯色不生效
            mPaint.setShader(null);
            // At exactly zero progress the arc paint is fully transparent, so nothing shows over
            // the grey track.
            if(rate != 0) {
                mPaint.setColor(SECTION_COLORS[0]);
            } else {
                mPaint.setColor(0x00000000);
            }
        } else if(rate <= 0.6666667f) {
            LinearGradient linearGradient = null;
            int colors[] = new int[2];
            System.arraycopy(SECTION_COLORS, 0, colors, 0, colors.length);
            float positions[] = new float[colors.length];
            positions[0] = 0;
            positions[1] = 1-positions[0];
            positions[positions.length - 1] = 1;
            // The gradient runs from (3,3) toward a point scaled by rate and mirrors beyond it;
            // with only the first two stops it blends yellow into orange.
            linearGradient = new LinearGradient( 3, 3, ( mWidth - 3 ) * rate, mHeight - 3, colors, null, Shader.TileMode.MIRROR );
            mPaint.setShader(linearGradient);
        } else {
            LinearGradient linearGradient = null;
            int colors[] = new int[3];
            System.arraycopy(SECTION_COLORS, 0, colors, 0, colors.length);
            float positions[] = new float[colors.length];
            positions[0] = 0;
            positions[1] = maxCount*(1.0f/3)/currentCount;
            positions[2] = 1-positions[0]*2;
            positions[positions.length - 1] = 1;
            // The null positions argument spreads the three colors evenly along the gradient line.
            linearGradient = new LinearGradient( 3, 3, ( mWidth - 3 ) * rate, mHeight - 3, colors, null, Shader.TileMode.MIRROR );
            mPaint.setShader(linearGradient);
        }
        RectF rectBlackBg = new RectF(center - radius, center - radius, center + radius, center + radius);  //用于定义的圆弧的形状和大小的界限
        // Starts at -90 degrees, the top of the circle, and sweeps 360*rate clockwise; e.g. rate
        // 0.5 draws a half ring ending at the bottom.
        canvas.drawArc(rectBlackBg, -90, 360 * rate, false, mPaint);
        mTextPaint.setAntiAlias(true);  //指定是否使用抗锯齿功能，如果使用，会使绘图速度变慢
        int size = dipToPx(50);
        mTextPaint.setTextSize(size);
        mTextPaint.setTypeface(Typeface.DEFAULT_BOLD); // 设置字体
        mTextPaint.setColor(0xFFF0F0F0);
        // Truncates rather than rounds, e.g. 99.9 out of 100 shows 99%.
        int percent = (int)((currentCount / maxCount)*(float)100);
        String text = String.valueOf(percent) + "%";
        float textWidth = mTextPaint.measureText(text);   //测量字体宽度，我们需要根据字体的宽度设置在圆环中间
        if(percent != 0) {
            // Moving the baseline down by half the text size places the digits roughly in the
            // vertical middle of the ring.
            canvas.drawText(text, center - textWidth / 2, center+mTextPaint.getTextSize()/2, mTextPaint); //画出进度百分比
        }
    }

    private int dipToPx(int dip) {
        float density = getContext().getResources().getDisplayMetrics().density;
        // Rounds half away from zero; e.g. 3 dip at density 1.5 is 4.5 and becomes 5.
        return (int)((dip *density) + 0.5f*(dip>=0?1:-1));
    }

    public int pxToDip(float pxValue) {
        final float scale = getContext().getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }

    /**
     * get the max value of progress
     * @return the max value of progress
     */
    public synchronized float getMaxCount() {
        return maxCount;
    }

    /**
     * get current progress
     * @return the value of current progress
     */
    public synchronized float getCurrentCount() {
        return currentCount;
    }

    /**
     * set max count of the progress
     * @param max the max value
     */
    public synchronized void setMaxCount(float max) {
        if(max < 0) {
            throw new IllegalArgumentException("max not less than 0");
        }
        // Does not redraw or re-clamp currentCount; the new maximum takes effect on the next draw.
        this.maxCount = max;
    }

    /**
     * set the current progress
     * @param progress the value of current progress
     */
    public synchronized void setCurrentCount(float progress) {
        if(progress < 0) {
            throw new IllegalArgumentException("progress not less than 0");
        }
        // Values above the maximum are clamped to it instead of rejected, so each call that passes
        // the negative check stores a value and schedules a redraw.
        if(progress > maxCount) {
            progress = maxCount;
        }
        if(progress <= maxCount) {
            this.currentCount = progress;
            // postInvalidate may be called from a non-UI thread; the redraw then runs later on the
            // UI thread.
            postInvalidate();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        // An UNSPECIFIED width records a measured width of 0.
        if(widthMode == MeasureSpec.EXACTLY || widthMode == MeasureSpec.AT_MOST) {
            mWidth = widthSize;
        }else {
            mWidth = 0;
        }
        if(heightMode == MeasureSpec.AT_MOST || heightMode == MeasureSpec.UNSPECIFIED) {
            // Unless height is EXACTLY, it follows the width (within AT_MOST) so the ring fits.
            mHeight = resolveSize(mWidth, heightMeasureSpec);
        } else {
            mHeight = heightSize;
        }
        setMeasuredDimension(mWidth, mHeight);
    }
}
