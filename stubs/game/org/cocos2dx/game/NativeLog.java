// Stand-in for the game's native (C++) side: the shadows here log each call the Java side makes
// into native code, one line under tag "native", so that a run or a test can read what the game got.
package org.cocos2dx.game;

import android.util.Log;

final class NativeLog {
    private NativeLog() { }

    /** Logs e.g. "WeixinHelper.nativeExecuteCallback -1 2 微信尚未安装". */
    static void call(String method, Object... args) {
        StringBuilder line = new StringBuilder(method);
        for (Object arg : args) {
            line.append(' ').append(String.valueOf(arg));
        }
        Log.d("native", line.toString());
    }
}
