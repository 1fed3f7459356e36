// Stand-in for the UMeng update SDK (its service cannot be had here): only the members the project
// calls. It answers from the releases published to it with publishRelease (none by default).
package com.umeng.update;

public class UpdateResponse {
    public final boolean hasUpdate;
    public final String updateLog;
    public final String version;

    UpdateResponse(boolean hasUpdate, String updateLog, String version) {
        this.hasUpdate = hasUpdate;
        this.updateLog = updateLog;
        this.version = version;
    }
}
