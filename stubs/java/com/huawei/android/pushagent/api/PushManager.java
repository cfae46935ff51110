/*
 * Plain stand-in for Huawei push (a push service that is not rebuilt): it records what the app
 * asked for, so the "honor" branch of WLApplication runs.
 */
package com.huawei.android.pushagent.api;

import android.content.Context;

public class PushManager {
    public static boolean tokenRequested;
    public static boolean normalMsg;
    public static boolean notifyMsg;

    /**
     * Only sets a flag; the SDK requests a token.
     */
    public static void requestToken(Context context) {
        tokenRequested = true;
    }

    public static void enableReceiveNormalMsg(Context context, boolean enable) {
        normalMsg = enable;
    }

    public static void enableReceiveNotifyMsg(Context context, boolean enable) {
        notifyMsg = enable;
    }
}
