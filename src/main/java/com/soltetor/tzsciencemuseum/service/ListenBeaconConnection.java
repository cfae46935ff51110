/*
 * Implements ServiceConnection with empty callbacks, so connecting or disconnecting triggers no
 * action here.
 */
package com.soltetor.tzsciencemuseum.service;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

public class ListenBeaconConnection implements ServiceConnection {

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {

    }

    @Override
    public void onServiceDisconnected(ComponentName name) {

    }

}
