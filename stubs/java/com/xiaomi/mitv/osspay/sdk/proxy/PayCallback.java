// Stand-in for the Mi TV pay SDK (a billing service that cannot be had here): only the members the
// project calls. It answers unpaid unless a test sets it to pay.
package com.xiaomi.mitv.osspay.sdk.proxy;

import com.xiaomi.mitv.osspay.sdk.data.PayOrder;

public interface PayCallback {
    void onSuccess(PayOrder payOrder);

    void onError(int code, String message);
}
