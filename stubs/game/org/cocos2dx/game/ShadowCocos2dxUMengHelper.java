// Stand-in for the game's native side of Cocos2dxUMengHelper: each native call is logged (NativeLog).
package org.cocos2dx.game;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = org.cocos2dx.lib.Cocos2dxUMengHelper.class, isInAndroidSdk = false)
public class ShadowCocos2dxUMengHelper {
    @Implementation
    protected static void checkUpdateCallback(boolean hasUpdate, String updateLog, String version) {
        NativeLog.call("Cocos2dxUMengHelper.checkUpdateCallback", hasUpdate, updateLog, version);
    }
}
