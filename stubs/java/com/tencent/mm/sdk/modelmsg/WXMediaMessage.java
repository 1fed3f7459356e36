// Stand-in for the WeChat SDK (WeChat itself cannot be had here): only the members the project calls.
package com.tencent.mm.sdk.modelmsg;

public class WXMediaMessage {
    /** What a message carries: a web page, an image. */
    public interface IMediaObject {
    }

    public IMediaObject mediaObject;
    public String title;
    public String description;
    public byte[] thumbData;
}
