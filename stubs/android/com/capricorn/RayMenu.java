package com.capricorn;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.ScaleAnimation;
import android.widget.LinearLayout;

/**
 * Stand-in for the ray menu widget, which no registry serves: a row of items, hidden until
 * startItem shows them and again after stopItem. A click on an item goes to the listener given
 * with it.
 */
public class RayMenu extends LinearLayout {

    public RayMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
    }

    public void addItem(View item, OnClickListener listener) {
        int margin = (int) (16 * getResources().getDisplayMetrics().density);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.setMargins(margin, margin, margin, margin);
        item.setOnClickListener(listener);
        item.setVisibility(GONE);
        addView(item, params);
    }

    /** Shows the items, each growing out of its centre. */
    public void startItem() {
        for (int i = 0; i < getChildCount(); i++) {
            View item = getChildAt(i);
            ScaleAnimation grow = new ScaleAnimation(0f, 1f, 0f, 1f,
                    ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
            grow.setDuration(200);
            item.setVisibility(VISIBLE);
            item.startAnimation(grow);
        }
    }

    public void stopItem() {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).clearAnimation();
            getChildAt(i).setVisibility(GONE);
        }
    }
}
