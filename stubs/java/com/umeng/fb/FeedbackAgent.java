/*
 * Stand-in for the feedback SDK's entry point: a small local replacement. It hands out one
 * Conversation, which keeps the user's replies in the app's own preferences instead of sending
 * them anywhere.
 */
package com.umeng.fb;

import android.content.Context;

import com.umeng.fb.model.Conversation;

public class FeedbackAgent {

    private final Context mContext;
    private Conversation mConversation;

    public FeedbackAgent(Context context) {
        Context app = context == null ? null : context.getApplicationContext();
        mContext = app != null ? app : context;
    }

    public synchronized Conversation getDefaultConversation() {
        if (mConversation == null) {
            mConversation = new Conversation(mContext);
        }
        return mConversation;
    }
}
