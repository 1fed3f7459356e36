// Stand-in for the game's native side of LVideoHelper: each native call is logged (NativeLog).
package org.cocos2dx.game;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = org.cocos2dx.cpp.LVideoHelper.class, isInAndroidSdk = false)
public class ShadowLVideoHelper {
    @Implementation
    protected static void nativeExecuteVideoCallback(int playerId, int eventType) {
        NativeLog.call("LVideoHelper.nativeExecuteVideoCallback", playerId, eventType);
    }
}
