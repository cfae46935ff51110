/*
 * Plain stand-in for the MiPush service (a push service that is not rebuilt): registerPush gives
 * this app a registration id that getRegId answers; notify delivers a notification message to the
 * app's receiver with the broadcast the service would send (action RECEIVE_MESSAGE, extras
 * "message" and "message_type").
 */
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.Intent;

import java.util.UUID;

public class MiPushClient {
    public static final String ACTION = "com.xiaomi.mipush.RECEIVE_MESSAGE";
    private static String regId;

    public static void registerPush(Context context, String appId, String appKey) {
        regId = context.getSharedPreferences("mipush", Context.MODE_PRIVATE).getString("regId", null);
        if (regId == null) {
            regId = UUID.randomUUID().toString();
            context.getSharedPreferences("mipush", Context.MODE_PRIVATE).edit().putString("regId", regId).commit();
        }
    }

    public static String getRegId(Context context) {
        return regId;
    }

    /** The service side: sends a notification message to the app as clicked or arrived. */
    public static void notify(Context context, String content, boolean clicked) {
        MiPushMessage message = new MiPushMessage();
        message.setContent(content);
        context.sendBroadcast(new Intent(ACTION).setPackage(context.getPackageName())
                .putExtra("message", message)
                .putExtra("message_type", clicked ? PushMessageReceiver.CLICKED : PushMessageReceiver.ARRIVED));
    }
}
