// Stand-in for the game's native side of SchoolOpenHelper: each native call is logged (NativeLog).
package org.cocos2dx.game;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = com.brivilio.SchoolFantasy.SchoolOpenHelper.class, isInAndroidSdk = false)
public class ShadowSchoolOpenHelper {
    @Implementation
    protected static void nativeExecutePayCallback(int errcode, String data) {
        NativeLog.call("SchoolOpenHelper.nativeExecutePayCallback", errcode, data);
    }

    @Implementation
    protected static void nativeExecuteLoginCallback(int errcode, String from, String data) {
        NativeLog.call("SchoolOpenHelper.nativeExecuteLoginCallback", errcode, from, data);
    }
}
