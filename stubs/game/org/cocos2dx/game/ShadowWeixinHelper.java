// Stand-in for the game's native side of WeixinHelper: each native call is logged (NativeLog).
package org.cocos2dx.game;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = org.cocos2dx.cpp.WeixinHelper.class, isInAndroidSdk = false)
public class ShadowWeixinHelper {
    @Implementation
    protected static void nativeExecuteCallback(int errCode, int type, String extra) {
        NativeLog.call("WeixinHelper.nativeExecuteCallback", errCode, type, extra);
    }

    @Implementation
    protected static void nativeExecutePayCallback(int errCode, int type, String extra) {
        NativeLog.call("WeixinHelper.nativeExecutePayCallback", errCode, type, extra);
    }
}
