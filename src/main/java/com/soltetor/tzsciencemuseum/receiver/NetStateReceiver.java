/*
 * Reacts to connectivity broadcasts by showing a warning toast when no network is connected; a
 * restored connection shows nothing.
 */
package com.soltetor.tzsciencemuseum.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

/**
 * 网络状态变化：连接断开时提示用户。
 */
public class NetStateReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when there is no active network, and that case counts
        // as disconnected, like a network that exists but is not connected.
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            Toast.makeText(context, "网络连接已断开，请检查网络设置", Toast.LENGTH_SHORT).show();
        }
    }
}
