// Stand-in for the UMeng update SDK (its service cannot be had here): only the members the project
// calls. It answers from the releases published to it with publishRelease (none by default).
package com.umeng.update;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

public class UmengUpdateAgent {
    public static final int STATUS_YES = 0;
    public static final int STATUS_NO = 1;
    private static final String TAG = "UmengUpdateAgent";
    private static boolean sAutoPopup = true;
    private static UmengUpdateListener sListener;
    private static String sReleaseVersion;
    private static String sReleaseLog;

    /** The service's side: the newest release that it offers. */
    public static void publishRelease(String version, String updateLog) {
        sReleaseVersion = version;
        sReleaseLog = updateLog;
    }

    public static void setUpdateAutoPopup(boolean autoPopup) {
        sAutoPopup = autoPopup;
    }

    public static void setUpdateListener(UmengUpdateListener listener) {
        sListener = listener;
    }

    /** Answers the listener whether the published release is newer than the app's versionName. */
    public static void update(Context context) {
        String current;
        try {
            current = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            current = "0";
        }
        boolean newer = sReleaseVersion != null && compareVersions(sReleaseVersion, current) > 0;
        UpdateResponse response = newer ? new UpdateResponse(true, sReleaseLog, sReleaseVersion)
                : new UpdateResponse(false, null, null);
        if (newer && sAutoPopup) {
            Log.d(TAG, "new version " + sReleaseVersion + ": " + sReleaseLog);
        }
        if (sListener != null) {
            sListener.onUpdateReturned(newer ? STATUS_YES : STATUS_NO, response);
        }
    }

    public static void startDownload(Context context, UpdateResponse response) {
        // Only logs here, whereas the UMeng SDK downloads the offered package.
        Log.d(TAG, "startDownload hasUpdate=" + response.hasUpdate + " version=" + response.version);
    }

    /** Dotted numbers, compared part by part; a missing part counts as 0. */
    static int compareVersions(String a, String b) {
        String[] pa = a.split("\\.");
        String[] pb = b.split("\\.");
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            int x = i < pa.length ? parsePart(pa[i]) : 0;
            int y = i < pb.length ? parsePart(pb[i]) : 0;
            if (x != y) {
                return x < y ? -1 : 1;
            }
        }
        return 0;
    }

    private static int parsePart(String part) {
        String digits = part.replaceAll("\\D", "");
        return digits.isEmpty() ? 0 : Integer.parseInt(digits);
    }
}
