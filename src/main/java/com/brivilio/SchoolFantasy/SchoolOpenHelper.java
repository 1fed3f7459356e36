/*
 * Lets the game sign in or pay through another installed app and reports the outcomes back to
 * native code. login first checks whether the current activity was itself launched by the partner
 * named by from, with a JSON data extra that carries a token. If so, it reports success at once
 * and launches nothing. Otherwise login and pay move to the UI thread, confirm that the target
 * package is installed, and start the named activity with a from extra. The callback methods
 * forward results to native functions on the GL thread, and they do nothing when no activity is
 * current.
 */
package com.brivilio.SchoolFantasy;

import android.content.ComponentName;
import android.content.Intent;
import android.util.Log;

import org.cocos2dx.cpp.AppActivity;
import org.json.JSONException;
import org.json.JSONObject;

public class SchoolOpenHelper {
    public SchoolOpenHelper() { }
    
    /**
     * Runs the native call on the GL thread, where the engine's logic lives. In the calls shown,
     * errcode 0 means success and 1 means failure, and the result is silently dropped when there
     * is no current activity.
     */
    public static void loginCallback(final int errcode, final String from, final String data) {
        AppActivity am = AppActivity.getCurrentActivity();
        if (am != null) {
            am.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    nativeExecuteLoginCallback(errcode, from, data);
                }
            });
        }
    }
    
    public static void login(final String from, final String pkg, final String activityname) {
        final AppActivity am = AppActivity.getCurrentActivity();
        if (am != null) {
            final Intent intent = am.getIntent();
            // The from extra must match the caller's from exactly. An activity started normally,
            // without these extras, falls through to launching the partner app.
            if (intent.hasExtra("from") && intent.getStringExtra("from").equals(from)) {
                if (intent.hasExtra("data")) {
                    String data = intent.getStringExtra("data");
                    try {
                        JSONObject json = new JSONObject(data);
                        // A token is the only requirement, and a missing status is filled in as 0
                        // so the native side always receives one. For example, {"token":"a"} is
                        // passed on with "status":0 added.
                        if (json != null && json.has("token")) {
                            if (!json.has("status")) {
                                json.put("status", 0);
                                data = json.toString();
                            }
                            loginCallback(0, from, data);
                            return ;
                        }
                    } catch (JSONException e) {
                        // Malformed JSON is only logged, and control falls through to launching
                        // the partner app as if no data had arrived.
                        Log.d("openHelper", "json except.");
                    }
                }
            }
            // Package lookups and startActivity run on the UI thread. The current activity is
            // fetched again inside because it may differ by the time the runnable runs.
            am.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AppActivity am = AppActivity.getCurrentActivity();
                    if (am != null) {
                        // The launch intent is used only as an installed-check; the launch itself
                        // targets activityname explicitly.
                        Intent haspkg = am.getPackageManager().getLaunchIntentForPackage(pkg);
                        if (haspkg != null) {
                            Intent newintent = new Intent();
                            newintent.putExtra("from", "SchoolFantasy");
                            newintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            newintent.setComponent(new ComponentName(pkg, activityname));
                            am.startActivity(newintent);
                        }else {
                            // A missing package is reported to native code as error 1 with an
                            // error message in place of from and empty data.
                            loginCallback(1, "类名不存在","");
                        }
                        
                    }
                }
            });
        }
    }
    
    public static void payCallback(final int errcode, final String data)
    {
        AppActivity am = AppActivity.getCurrentActivity();
        if (am != null) {
            am.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    nativeExecutePayCallback(errcode, data);
                }
            });
        }
    }
    
    /**
     * Unlike login, pay has no short-circuit: the partner activity always receives dataJson as its
     * data extra. An empty or uninstalled pkg reports payCallback(1, "") instead.
     */
    public static void pay(final String pkg, final String activityname, final String dataJson)
    {
        final AppActivity am = AppActivity.getCurrentActivity();
        if (am != null) {
            am.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AppActivity am = AppActivity.getCurrentActivity();
                    if (am != null) {
                        Intent haspkg = am.getPackageManager().getLaunchIntentForPackage(pkg);
                        if (haspkg != null && !pkg.equals("")) {
                            Intent intent = new Intent();
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.setComponent(new ComponentName(pkg, activityname));
                            intent.putExtra("data", dataJson);
                            intent.putExtra("from", "SchoolFantasy");
                            am.startActivity(intent);
                        } else {
                            payCallback(1,"");
                        }
                    }
                }
            });
        }
    }
    
    public static native void nativeExecutePayCallback(int errcode, String data);
    public static native void nativeExecuteLoginCallback(int errcode, String from ,String data);
}
