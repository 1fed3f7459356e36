// Stand-in for the UMeng feedback SDK (its service cannot be had here): only the members the project
// calls. One default conversation lives in the process; no developer reply ever arrives.
package com.umeng.fb;

import com.umeng.fb.model.Reply;

import java.util.List;

public interface SyncListener {
    void onReceiveDevReply(List<Reply> replies);

    void onSendUserReply(List<Reply> replies);
}
