// Stand-in for the game's native side of SystemHelper: each native call is logged (NativeLog).
package org.cocos2dx.game;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = org.cocos2dx.cpp.SystemHelper.class, isInAndroidSdk = false)
public class ShadowSystemHelper {
    @Implementation
    protected static void nativeOnSystemEvent(int event) {
        NativeLog.call("SystemHelper.nativeOnSystemEvent", event);
    }
}
