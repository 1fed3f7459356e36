// Stand-in for the Mi TV pay SDK (a billing service that cannot be had here): only the members the
// project calls. It answers unpaid unless a test sets it to pay.
package com.xiaomi.mitv.osspay.sdk.data;

/** A paid order. */
public class PayOrder {
    public final long appId;
    public final String orderId;
    public final int price;

    public PayOrder(long appId, String orderId, int price) {
        this.appId = appId;
        this.orderId = orderId;
        this.price = price;
    }
}
