// Stand-in for the Mi TV pay SDK (a billing service that cannot be had here): only the members the
// project calls. It answers unpaid unless a test sets it to pay.
package com.xiaomi.mitv.osspay.sdk.proxy;

import android.content.Context;

import com.xiaomi.mitv.osspay.sdk.data.PayOrder;

public class ThirdPayProxy {
    public static final int ERROR_UNPAID = -1;
    private static ThirdPayProxy sInstance;
    private static boolean sPays = false;

    public static synchronized ThirdPayProxy instance(Context context) {
        if (sInstance == null) {
            sInstance = new ThirdPayProxy();
        }
        return sInstance;
    }

    /** For tests only: whether the user pays the orders that follow. */
    public static void setPays(boolean pays) {
        sPays = pays;
    }

    /** The stand-in system has the pay feature. */
    public boolean isSupportFeature() {
        return true;
    }

    public void createOrderAndPay(long appId, String orderId, String name, int price,
            String description, String extra, PayCallback callback) {
        if (sPays) {
            callback.onSuccess(new PayOrder(appId, orderId, price));
        } else {
            callback.onError(ERROR_UNPAID, "unpaid");
        }
    }
}
