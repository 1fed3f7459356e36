// Stand-in for the game's native side of MipayHelper: each native call is logged (NativeLog).
package org.cocos2dx.game;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = org.cocos2dx.cpp.MipayHelper.class, isInAndroidSdk = false)
public class ShadowMipayHelper {
    @Implementation
    protected static void nativeExecuteCallback(int errCode, int type, String message) {
        NativeLog.call("MipayHelper.nativeExecuteCallback", errCode, type, message);
    }
}
