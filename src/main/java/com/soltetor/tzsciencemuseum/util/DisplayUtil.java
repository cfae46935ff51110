/*
 * Static helpers that need a Context: dp-to-pixel conversion, a check for a running service, and a
 * per-install id kept in SharedPreferences.
 */
package com.soltetor.tzsciencemuseum.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class DisplayUtil {

    public static int dip2px(Context context, float dipValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds positive results to the nearest pixel: 3 dp at
        // density 1.5 is 4.5, plus 0.5 gives 5.
        return (int) (dipValue * scale + 0.5f);
    }

    /** 判断某个服务（完整类名）是否正在运行 */
    public static boolean isServiceWork(Context context, String serviceName) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Only the first 100 running services are checked, and the match is on the exact full
        // class name.
        for (ActivityManager.RunningServiceInfo info : am.getRunningServices(100)) {
            if (info.service.getClassName().equals(serviceName)) {
                return true;
            }
        }
        return false;
    }

    /** 本设备的唯一标识：第一次调用时生成并保存，以后不变 */
    public static String getOnlyID(Context context) {
        SharedPreferences sp = context.getSharedPreferences("DeviceSP", Context.MODE_PRIVATE);
        String id = sp.getString("onlyID", null);
        if (id == null) {
            // A random UUID with its hyphens removed is 32 hex characters; commit() writes it
            // synchronously, so later calls read the same value.
            id = UUID.randomUUID().toString().replace("-", "");
            sp.edit().putString("onlyID", id).commit();
        }
        return id;
    }
}
