// Stand-in for the game's native side of ThirdPayHelper: each native call is logged (NativeLog).
package org.cocos2dx.game;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = com.brivilio.SchoolFantasy.ThirdPayHelper.class, isInAndroidSdk = false)
public class ShadowThirdPayHelper {
    @Implementation
    protected static void nativeExecuteCallback(int errCode, int type, String message) {
        NativeLog.call("ThirdPayHelper.nativeExecuteCallback", errCode, type, message);
    }
}
