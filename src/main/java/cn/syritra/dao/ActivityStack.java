/*
 * Keeps activities in the order they were created so that clear() can finish them all at once.
 * Each activity is pushed by onActivityCreate and popped by onActivityDestroy only while it is
 * finishing and on top. A destroy that is not on top invalidates the stack permanently.
 */
package cn.syritra.dao;

import android.app.Activity;

import java.util.Stack;

/**
 * Title: Stack
 * Description: activity栈管理
 */
public class ActivityStack {

    private boolean mIsValid = true;

    private Stack<Activity> mActivityStack = new Stack<Activity>();

    /**
     * 启动某个activity马上进栈
     * @param activity
     */
    public void onActivityCreate(Activity activity) {
        if (mIsValid) {
            mActivityStack.push(activity);
        }
    }

    /**
     * 当某个activity销毁时，如果栈仍有效并且activity.isFinishing：栈顶正是该activity则出栈，
     * 否则（activity没有按栈的顺序结束）栈失效并置空
     *
     * @param activity
     */
    public void onActivityDestroy(Activity activity) {
        if (mIsValid && activity.isFinishing()) {
            if (!mActivityStack.isEmpty()
                    && mActivityStack.peek().equals(activity)) {
                mActivityStack.pop();
            } else {
                mIsValid = false;
                // From here on, onActivityCreate adds nothing and clear() returns at once, because
                // mIsValid is never set back to true.
                mActivityStack = null;
            }
        }
    }

    public void clear() {
        // Each activity is finished and then popped, top first, so the activities created last are
        // finished first.
        while (mActivityStack != null && !mActivityStack.isEmpty()) {
            mActivityStack.peek().finish();
            mActivityStack.pop();
        }
    }
}
