// Stand-in for the WeChat SDK (com.tencent.mm.sdk.modelmsg.WXMediaMessage): a shared message with
// its thumbnail.
package com.tencent.mm.sdk.modelmsg;

public class WXMediaMessage {
    /**
     * The WeChat SDK types this as IMediaObject.
     */
    public WXWebpageObject mediaObject;
    public String title;
    public String description;
    public byte[] thumbData;

    public WXMediaMessage(WXWebpageObject mediaObject) {
        this.mediaObject = mediaObject;
    }
}
