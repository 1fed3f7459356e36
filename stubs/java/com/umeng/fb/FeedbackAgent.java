// Stand-in for the UMeng feedback SDK (its service cannot be had here): only the members the project
// calls. One default conversation lives in the process; no developer reply ever arrives.
package com.umeng.fb;

import android.content.Context;

import com.umeng.fb.model.Conversation;

public class FeedbackAgent {
    private static final Conversation sDefaultConversation = new Conversation();

    public FeedbackAgent(Context context) {
    }

    public Conversation getDefaultConversation() {
        return sDefaultConversation;
    }
}
