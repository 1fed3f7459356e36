/*
 * A single static call whose result depends on AppActivity.getCurrentActivity, so it reads the
 * activity the game currently holds.
 */
package org.cocos2dx.lib;

import android.webkit.WebSettings;

import org.cocos2dx.cpp.AppActivity;

/**
 * User agent for the game's web pages: the WebView's own one followed by the game's state.
 */
public class Cocos2dxUtilsHelper {
    /**
     * The current activity's default WebView user agent, a space, then
     * Cocos2dxUMengHelper.getStateUserAgent(). The parameter is not read.
     */
    public static String getFullUserAgent(int type) {
        return WebSettings.getDefaultUserAgent(AppActivity.getCurrentActivity()) + " "
                + Cocos2dxUMengHelper.getStateUserAgent();
    }
}
