// Stand-in for the WeChat SDK (com.tencent.mm.sdk.modelbase.BaseReq): a request the app hands to WeChat.
package com.tencent.mm.sdk.modelbase;

/**
 * The WeChat SDK's BaseReq also has transaction and openId.
 */
public abstract class BaseReq {
}
