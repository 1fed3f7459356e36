// Stand-in for the WeChat SDK (WeChat itself cannot be had here): only the members the project calls.
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class SendMessageToWX {
    /** Shares a message to a scene: 0 chat, 1 moments, 2 favourites. */
    public static class Req extends BaseReq {
        public static final int TYPE = 2;
        public WXMediaMessage message;
        public int scene;

        @Override
        public int getType() {
            return TYPE;
        }
    }
}
