/*
 * Starts a payment through a third-party pay SDK activity and reports failures to native code on
 * the GL thread. pay moves to the UI thread and calls realPay, which parses the game's JSON order
 * and maps its fields onto the extras the SDK activity reads. realPay then starts that activity
 * with startActivityForResult and AppActivity.DANGBEI_PAY as the request code, so the result
 * arrives in AppActivity. Any parse failure or missing key shows a toast and reports error code 1
 * with type 0.
 */
package com.brivilio.SchoolFantasy;

import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.dangbei.dangbeipaysdknew.DangBeiPayActivity;

import org.cocos2dx.cpp.AppActivity;
import org.json.JSONObject;

public class ThirdPayHelper {
    private static final String TAG = "cocos2d-ThirdPayHelper";

    /**
     * triggerCallback returns without doing anything while this value is above zero.
     */
    private static int isTriggerCallback = 0;

    /**
     * errCode, type and message pass unchanged to the native callback. When no activity is
     * current, nothing is reported and the case is only logged.
     */
    static public void triggerCallback(final int errCode,final int type, final String message) {
        if (isTriggerCallback > 0) return;
        AppActivity am = AppActivity.getCurrentActivity();
        if (am != null) {
            am.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    nativeExecuteCallback(errCode, type, message);
                }
            });
        }else {
            Log.d(TAG, "weixinCallback: AppActivity is null");
        }
    }

    static public void pay(final String data) {
        final AppActivity activity = AppActivity.getCurrentActivity();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    realPay(data);
                }
            });
        }
    }

    static public void realPay(String data) {
        AppActivity app = AppActivity.getCurrentActivity();
        if (app != null) {
            try{
                Log.d(TAG, "pay: content:"+data);
                JSONObject payContent = new JSONObject(data);
                if ( payContent != null ) {
                    Intent intent = new Intent();
                    intent.setClass(app, DangBeiPayActivity.class);
                    // getString and getInt throw JSONException when a key is missing or has the
                    // wrong type. That exception lands in the catch below, so every key read here
                    // is required.
                    intent.putExtra("PID",payContent.getString("product_guid"));
                    intent.putExtra("Pname",payContent.getString("name"));
                    // The price is read as an integer in hundredths and sent as text with two
                    // decimals. For example, 1999 becomes "19.99" and 5 becomes "0.05", and the
                    // decimal separator follows the default locale.
                    int price = payContent.getInt("price");
                    intent.putExtra("Pprice",String.format("%.2f",price/100.0f));
                    intent.putExtra("Pdesc",payContent.getString("description"));
                    intent.putExtra("Pchannel","schoolfantasy");
                    intent.putExtra("order",payContent.getString("guid"));
                    intent.putExtra("extra",payContent.getString("extra"));
                    app.startActivityForResult(intent, AppActivity.DANGBEI_PAY);
                } else {
                    ThirdPayHelper.triggerCallback(1,0,"支付数据出错");
                }
            }catch (Exception e) {
                // The raw exception message is shown to the user before the generic failure goes
                // to native code.
                Toast.makeText(app, e.getMessage(), Toast.LENGTH_LONG).show();
                ThirdPayHelper.triggerCallback(1,0,"支付数据出错");
            }
        }
    }

    static public native void nativeExecuteCallback(int errCode, int type, String message);
}
