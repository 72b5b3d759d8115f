// Stand-in for the WeChat SDK (com.tencent.mm.sdk.openapi.IWXAPI): the app's handle on WeChat.
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelbase.BaseReq;

/**
 * The WeChat SDK's IWXAPI has more, such as handleIntent.
 */
public interface IWXAPI {
    boolean registerApp(String appId);

    boolean sendReq(BaseReq req);
}
