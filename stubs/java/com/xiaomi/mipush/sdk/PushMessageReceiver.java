/* Plain stand-in for the MiPush service (see MiPushClient): the receiver base class the app extends. */
package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class PushMessageReceiver extends BroadcastReceiver {
    public static final String CLICKED = "notification_clicked";
    public static final String ARRIVED = "notification_arrived";

    @Override
    public final void onReceive(Context context, Intent intent) {
        MiPushMessage message = (MiPushMessage) intent.getSerializableExtra("message");
        if (message == null) {
            return;
        }
        if (CLICKED.equals(intent.getStringExtra("message_type"))) {
            onNotificationMessageClicked(context, message);
        } else if (ARRIVED.equals(intent.getStringExtra("message_type"))) {
            onNotificationMessageArrived(context, message);
        }
    }

    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
    }

    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
    }
}
