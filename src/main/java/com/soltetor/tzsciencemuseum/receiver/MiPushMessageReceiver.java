/*
 * Turns the two push notification callbacks, click and arrival, into messages for the
 * application's handler; each callback only builds its text and posts it.
 */
package com.soltetor.tzsciencemuseum.receiver;

import android.content.Context;
import android.os.Message;

import com.soltetor.tzsciencemuseum.WLApplication;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

/**
 * 小米推送的通知消息交给 WLApplication 的 handler：点击为 what 1，到达为 what 2，
 * obj 是 handler 会去掉前缀和首尾括号的文字。
 */
public class MiPushMessageReceiver extends PushMessageReceiver {

    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
        send(1, "Clicked a notification message. Content is {" + message.getContent() + "}");
    }

    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
        send(2, "Arrived a notification message. Content is {" + message.getContent() + "}");
    }

    private void send(int what, String text) {
        // The handler is fetched on every call. Message.obtain takes a pooled message with this
        // handler as its target, so sendMessage delivers what and obj to it.
        WLApplication.PushHandler handler = WLApplication.getHandler();
        handler.sendMessage(Message.obtain(handler, what, text));
    }
}
