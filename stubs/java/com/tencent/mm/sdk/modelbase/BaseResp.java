// Stand-in for the WeChat SDK (WeChat itself cannot be had here): only the members the project calls.
package com.tencent.mm.sdk.modelbase;

/** WeChat's reply to a request; errCode 0 is success. */
public abstract class BaseResp {
    public int errCode;

    public abstract int getType();
}
