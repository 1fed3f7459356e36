/*
 * Starts a payment described by a JSON string through the pay SDK's ThirdPayProxy and reports the
 * outcome to native code. pay moves to the UI thread, where realPay shows toasts and creates the
 * order. The SDK callback then goes through triggerCallback, which posts nativeExecuteCallback to
 * the GL thread with errCode 0 on success and 1 on failure.
 */
package org.cocos2dx.cpp;

import android.util.Log;
import android.widget.Toast;

import com.xiaomi.mitv.osspay.sdk.data.PayOrder;
import com.xiaomi.mitv.osspay.sdk.proxy.PayCallback;
import com.xiaomi.mitv.osspay.sdk.proxy.ThirdPayProxy;

import org.json.JSONObject;

public class MipayHelper {
    public static final long APP_ID = 0L;
    private static final String TAG = "cocos2d-MipayHelper";
    public static native void nativeExecuteCallback(int errCode, final int type, final String message);

    /**
     * Callers in this class pass type 0 and an empty message. When no activity exists, the result
     * is only logged and native code gets no callback.
     */
    public static void triggerCallback(final int errCode, final int type, final String message){
        final AppActivity app = AppActivity.getCurrentActivity();
        if (app != null) {
            app.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    nativeExecuteCallback(errCode, type, message);
                }
            });
        }else {
            Log.d(TAG, "weixinCallback: AppActivity is null");
        }
    }

    public static void pay(final String data){
        // With no current activity the request is dropped, and no callback is sent.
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

    public static void realPay(final String data){
        AppActivity context = AppActivity.getCurrentActivity();
        if(null == context){
            return;
        }
        ThirdPayProxy thirdPayProxy = ThirdPayProxy.instance(context);
        // On a system without the feature, only a toast is shown and no callback reaches native
        // code.
        if (!thirdPayProxy.isSupportFeature()) {
            Toast.makeText(context, "请升级到最新系统", Toast.LENGTH_LONG).show();
            return;
        }
        Toast.makeText(context, "start", Toast.LENGTH_LONG).show();
        Log.d(TAG, "pay: content:"+data);
        // data must be JSON with string fields guid, name, description and extra, and an integer
        // price. A missing field or bad JSON throws, which shows a toast and reports a failure.
        try {
            JSONObject json = new JSONObject(data);
            if(json != null){
                String guid = json.getString("guid");
                String name = json.getString("name");
                int price = json.getInt("price");
                String description = json.getString("description");
                String extra = json.getString("extra");

                thirdPayProxy.createOrderAndPay(APP_ID, guid, name, price, description, extra, new PayCallback() {
                    @Override
                    public void onSuccess(PayOrder payOrder) {
                        // The PayOrder is not passed on, so native code learns only that the
                        // payment succeeded.
                        triggerCallback(0, 0,"");
                    }

                    @Override
                    public void onError(int code, String message) {
                        // The SDK's code and message are dropped, so every failure reaches native
                        // code as errCode 1.
                        triggerCallback(1, 0,"");
                    }
                });
            }else{
                Log.d(TAG,"pay json is null.");
            }
        }catch (Exception e){
            Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show();
            triggerCallback(1, 0,"");
        }
    }
}
