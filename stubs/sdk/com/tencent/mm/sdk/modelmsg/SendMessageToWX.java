// Stand-in for the WeChat SDK (com.tencent.mm.sdk.modelmsg.SendMessageToWX): the share request
// (scene 0 a friend, 1 the friend circle).
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class SendMessageToWX {
    public static class Req extends BaseReq {
        public String transaction;
        public WXMediaMessage message;
        public int scene;
    }
}
