// Stand-in for the UMeng update SDK (its service cannot be had here): only the members the project
// calls. It answers from the releases published to it with publishRelease (none by default).
package com.umeng.update;

public interface UmengUpdateListener {
    /** Status 0: a newer release is there; 1: none. */
    void onUpdateReturned(int updateStatus, UpdateResponse updateInfo);
}
