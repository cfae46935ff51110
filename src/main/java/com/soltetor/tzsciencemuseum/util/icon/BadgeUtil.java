/*
 * Sets or clears the number on the app's launcher icon by broadcasting the badge-count action with
 * the package name and the launcher activity's name.
 */
package com.soltetor.tzsciencemuseum.util.icon;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;

/**
 * 桌面图标角标：通过启动器的 BADGE_COUNT_UPDATE 广播设置数字。
 */
public class BadgeUtil {
    public static final String ACTION_BADGE = "android.intent.action.BADGE_COUNT_UPDATE";

    public static void sendBadgeNotification(Notification notification, int notifyId, Context context, int thisNotifyCount, int count) {
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Intent intent = new Intent(ACTION_BADGE);
        intent.putExtra("badge_count", count);
        intent.putExtra("badge_count_package_name", context.getPackageName());
        // The launch intent's component names the activity the launcher shows, and the launcher
        // uses it to find which icon gets the badge.
        intent.putExtra("badge_count_class_name", launch.getComponent().getClassName());
        context.sendBroadcast(intent);
    }

    public static void resetBadgeCount(Context context) {
        sendBadgeNotification(null, 0, context, 0, 0);
    }
}
