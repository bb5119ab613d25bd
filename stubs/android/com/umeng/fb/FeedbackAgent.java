package com.umeng.fb;

import android.content.Context;

/**
 * Stand-in for the Umeng user feedback agent, which no registry serves. Feedback is not rebuilt;
 * the app only creates the agent.
 */
public class FeedbackAgent {

    public FeedbackAgent(Context context) {
    }
}
