/*
 * Opens WebSceneActivity from the game on the UI thread and passes the url, the name, and the
 * engine's full user agent with " Platform/android,1" appended. open returns 1 once the launch has
 * been posted and 0 when no activity is current, so 1 does not confirm that the activity started.
 */
package com.brivilio.SchoolFantasy;

import android.content.Intent;

import org.cocos2dx.cpp.AppActivity;
import org.cocos2dx.lib.Cocos2dxUtilsHelper;

public class WebSceneHelper {
    public static int open(final String name,final String url ) {
        AppActivity am = AppActivity.getCurrentActivity();
        if (am != null) {
            am.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AppActivity am = AppActivity.getCurrentActivity();
                    if (am != null) {
                        Intent it = new Intent(am, WebSceneActivity.class);
                        it.putExtra("url", url);
                        it.putExtra("name", name);
                        it.putExtra("user_agent", Cocos2dxUtilsHelper.getFullUserAgent(0)+" Platform/android,1");
                        am.startActivity(it);
                    }
                }
            });
            return 1;
        }
        return 0;
    }
}
