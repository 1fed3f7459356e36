// Stand-in for the UMeng feedback SDK (its service cannot be had here): only the members the project
// calls. One default conversation lives in the process; no developer reply ever arrives.
package com.umeng.fb.model;

import com.umeng.fb.SyncListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Conversation {
    private final List<Reply> mReplies = new ArrayList<Reply>();

    public synchronized List<Reply> getReplyList() {
        return new ArrayList<Reply>(mReplies);
    }

    public synchronized void addUserReply(String content) {
        mReplies.add(new Reply(content, true, System.currentTimeMillis()));
    }

    /** Sends the user replies not yet sent; no developer reply comes from the stand-in. */
    public void sync(SyncListener listener) {
        List<Reply> sent = new ArrayList<Reply>();
        synchronized (this) {
            for (Reply reply : mReplies) {
                if (reply.fromUser && !reply.sent) {
                    reply.sent = true;
                    sent.add(reply);
                }
            }
        }
        listener.onSendUserReply(sent);
        listener.onReceiveDevReply(Collections.<Reply>emptyList());
    }
}
