/* Plain stand-in for the WeChat SDK (see IWXAPI): a request to WeChat. */
package com.tencent.mm.sdk.modelbase;

/**
 * Empty; the SDK's BaseReq has transaction and getType.
 */
public abstract class BaseReq {
}
