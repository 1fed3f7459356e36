// Stand-in for the WeChat SDK (WeChat itself cannot be had here): only the members the project calls.
package com.tencent.mm.sdk.modelbase;

/** A request to WeChat, or from it. */
public abstract class BaseReq {
    public String transaction;

    public abstract int getType();
}
