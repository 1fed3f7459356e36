// Stand-in for the UMeng feedback SDK (its service cannot be had here): only the members the project
// calls. One default conversation lives in the process; no developer reply ever arrives.
package com.umeng.fb.model;

/** One message of a conversation, the user's or the developer's. */
public class Reply {
    public final String content;
    public final boolean fromUser;
    public final long time;
    boolean sent;

    Reply(String content, boolean fromUser, long time) {
        this.content = content;
        this.fromUser = fromUser;
        this.time = time;
    }
}
