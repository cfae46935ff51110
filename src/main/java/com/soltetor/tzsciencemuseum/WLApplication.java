/*
 * Sets up shared services when the process starts: a Volley request queue, the WeChat API object
 * and push registration. The push service is chosen by device brand. Later static getters and
 * showToast read the fields set in onCreate, so they need onCreate to have run first. Activities
 * added to a static list can be finished by class name, or all at once by exit, which then ends
 * the process. PushHandler receives push message text on the thread it was created on. It opens a
 * web page for a click or sets the icon badge for an arrival.
 */
package com.soltetor.tzsciencemuseum;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.huawei.android.pushagent.api.PushManager;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.soltetor.tzsciencemuseum.activity.MainActivity;
import com.soltetor.tzsciencemuseum.activity.WebViewActivity;
import com.soltetor.tzsciencemuseum.constants.Urls;
import com.soltetor.tzsciencemuseum.util.icon.BadgeUtil;
import com.xiaomi.channel.commonutils.logger.LoggerInterface;
import com.xiaomi.mipush.sdk.Logger;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.LinkedList;
import java.util.List;

public class WLApplication extends Application {
    private static Context mContext;
    public static RequestQueue volleyQueue;
    public static IWXAPI wxapi;
    private static WLApplication instance = null;
    private static PushHandler sHandler = null;
    /**
     * Filled by addActivity and read by quitActivity and exit.
     */
    public static List<Activity> mList = new LinkedList<>();
    private static MainActivity sMainActivity = null;

    @Override
    public void onCreate() {
        super.onCreate();
        volleyQueue = Volley.newRequestQueue(getApplicationContext());
        // The same id is used to create the API object and to register the app.
        wxapi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
        wxapi.registerApp("YOUR_WECHAT_APP_ID");
        // Set before setPush, so the push setup and later static calls can use the context and the
        // instance.
        mContext = this;
        instance = this;
        setPush();
    }

    private void setPush() {
        // Compares case-insensitively with "honor". That brand uses the Huawei push agent library,
        // and every other device uses the MiPush client.
        if (Build.BRAND.equalsIgnoreCase("honor")) {
            setHuaWeiPush();
        } else {
            setXiaoMiPush();
        }
    }

    private void setHuaWeiPush() {
        PushManager.requestToken(this);
        PushManager.enableReceiveNormalMsg(this, true);
        PushManager.enableReceiveNotifyMsg(this, true);
    }

    private void setXiaoMiPush() {
        // Registration happens only in the main process. The logger and the handler below are set
        // up in every process.
        if (shouldInit()) {
            MiPushClient.registerPush(this, "YOUR_MIPUSH_APP_ID", "YOUR_MIPUSH_APP_KEY");
        }
        LoggerInterface newLogger = new LoggerInterface() {
            @Override
            public void setTag(String tag) {
                Log.d("com.xiaomi.mipush", tag);
            }

            @Override
            public void log(String content, Throwable t) {
                Log.d("com.xiaomi.mipush", content, t);
            }

            @Override
            public void log(String content) {
                Log.d("com.xiaomi.mipush", content);
            }
        };
        Logger.setLogger(this, newLogger);
        // Created once per process. The implicit Handler() constructor binds it to the looper of
        // the thread running onCreate, which is the main thread.
        if (sHandler == null) {
            sHandler = new PushHandler(getApplicationContext());
        }
    }

    public static RequestQueue getRequestQueue() {
        return volleyQueue;
    }

    public static synchronized WLApplication getInstance() {
        if (instance == null) {
            instance = new WLApplication();
        }
        return instance;
    }

    public void addActivity(Activity activity) {
        mList.add(activity);
    }

    public static void quitActivity(String activityName) {
        try {
            for (Activity activity : mList) {
                if (activity != null) {
                    // Matches the fully qualified class name, for example
                    // "com.soltetor.tzsciencemuseum.activity.MainActivity". Matching activities
                    // are finished but stay in the list.
                    if (activityName.equals(activity.getClass().getName())) {
                        activity.finish();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void exit() {
        try {
            // The inner catch swallows any Exception from finishing, so the finally block reaches
            // System.exit even if an Error is thrown.
            try {
                for (Activity activity : mList) {
                    if (activity != null) {
                        activity.finish();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } finally {
            System.exit(0);
        }
    }

    public static void showToast(String s) {
        // Uses the application context stored in onCreate, so the toast works without an activity.
        Toast.makeText(mContext, s, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        System.gc();
    }

    private boolean shouldInit() {
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
        String mainProcessName = getPackageName();
        int myPid = android.os.Process.myPid();
        for (ActivityManager.RunningAppProcessInfo info : processInfos) {
            // Only the entry with this pid and a name equal to the package name counts. Secondary
            // processes, whose names add a suffix to the package name, return false.
            if (info.pid == myPid && mainProcessName.equals(info.processName)) {
                return true;
            }
        }
        return false;
    }

    public static PushHandler getHandler() {
        return sHandler;
    }

    public static void setMainActivity(MainActivity activity) {
        sMainActivity = activity;
    }

    public static MainActivity getsMainActivity() {
        return sMainActivity;
    }

    public static class PushHandler extends Handler {
        private Context context;

        public PushHandler(Context context) {
            this.context = context;
        }

        @Override
        public void handleMessage(Message msg) {
            // msg.obj must be a String. For any what other than 1 or 2 the text is left as it is.
            String notificationurl = (String) msg.obj;
            switch (msg.what) {
                case 1:
                    // After the prefix is removed, the first and last characters are dropped. For
                    // example, the prefix followed by "{a/b}" becomes "a/b", and the page opened
                    // is Urls.URL followed by "a/b". Fewer than two characters after the prefix
                    // make substring throw.
                    notificationurl = notificationurl.replace("Clicked a notification message. Content is ", "");
                    notificationurl = notificationurl.substring(0, notificationurl.length() - 1);
                    notificationurl = notificationurl.substring(1, notificationurl.length());
                    Intent intent = new Intent(this.context, WebViewActivity.class);
                    String url = Urls.URL + notificationurl;
                    intent.putExtra("url", url);
                    // Required because this starts an activity from a non-Activity context.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    this.context.startActivity(intent);
                    break;
                case 2:
                    // This is the same trimming as case 1, applied to the arrival prefix.
                    notificationurl = notificationurl.replace("Arrived a notification message. Content is ", "");
                    notificationurl = notificationurl.substring(0, notificationurl.length() - 1);
                    notificationurl = notificationurl.substring(1, notificationurl.length());
                    // The last 13 characters, or all of a shorter text.
                    String notificationtype = notificationurl.substring(Math.max(0, notificationurl.length() - 13), notificationurl.length());
                    if (!TextUtils.isEmpty(notificationurl)) {
                        String regId = MiPushClient.getRegId(WLApplication.sMainActivity);
                        Log.d("com.xiaomi.mipush", regId);
                        // Any arrival with non-empty text sets the badge count to 1, whatever its
                        // content.
                        BadgeUtil.sendBadgeNotification(null, 1, this.context, 1, 1);
                        if (WLApplication.sMainActivity != null) {
                        }
                    }
                    break;
                default:
                    break;
            }
            if (!TextUtils.isEmpty(notificationurl)) {
                MiPushClient.getRegId(WLApplication.sMainActivity);
            }
        }
    }
}
