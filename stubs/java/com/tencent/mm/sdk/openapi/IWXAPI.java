/*
 * Plain stand-in for the WeChat SDK (a sign-in service that is not rebuilt): it lets the app's
 * code run. isWXAppInstalled asks the package manager for the WeChat package; sendReq hands the
 * request to that package as an intent; handleIntent reads the answer WeChat puts in the intent
 * that starts WXEntryActivity (extras "wx_errcode" int, "wx_code" String) and calls the handler.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

public interface IWXAPI {
    boolean registerApp(String appId);

    boolean isWXAppInstalled();

    boolean sendReq(BaseReq req);

    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
