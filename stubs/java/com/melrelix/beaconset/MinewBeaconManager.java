/*
 * Plain stand-in for the Minew beacon SDK (a device SDK that is not rebuilt): it reads Android's
 * own BLE scanner. Every device seen with a name becomes a MinewBeacon with its last RSSI; once a
 * second the listener gets the beacons seen in the last 10 seconds (onRangeBeacons), the new ones
 * (onAppearBeacons) and the ones gone quiet (onDisappearBeacons).
 */
package com.melrelix.beaconset;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MinewBeaconManager {
    private static final long RANGE_MS = 1000;
    private static final long GONE_MS = 10000;
    private static MinewBeaconManager instance;
    private Handler handler;
    private final Map<String, MinewBeacon> seen = new LinkedHashMap<>();
    private final List<MinewBeacon> appeared = new ArrayList<>();
    private MinewBeaconManagerListener listener;
    private boolean scanning;

    private final BluetoothAdapter.LeScanCallback scanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            // Any device that reports a name counts as a beacon, and scanRecord is never read. The
            // Minew SDK instead decodes beacon data from the advertisement.
            if (device.getName() == null) {
                return;
            }
            synchronized (seen) {
                MinewBeacon beacon = seen.get(device.getAddress());
                if (beacon == null) {
                    beacon = new MinewBeacon(device.getName());
                    seen.put(device.getAddress(), beacon);
                    appeared.add(beacon);
                }
                beacon.update(rssi, System.currentTimeMillis());
            }
        }
    };

    private final Runnable range = new Runnable() {
        @Override
        public void run() {
            List<MinewBeacon> inRange = new ArrayList<>();
            List<MinewBeacon> gone = new ArrayList<>();
            List<MinewBeacon> fresh;
            synchronized (seen) {
                long now = System.currentTimeMillis();
                for (Iterator<MinewBeacon> it = seen.values().iterator(); it.hasNext(); ) {
                    MinewBeacon beacon = it.next();
                    if (now - beacon.lastSeen > GONE_MS) {
                        gone.add(beacon);
                        it.remove();
                    } else {
                        inRange.add(beacon);
                    }
                }
                fresh = new ArrayList<>(appeared);
                appeared.clear();
            }
            if (listener != null) {
                if (!fresh.isEmpty()) {
                    listener.onAppearBeacons(fresh);
                }
                if (!gone.isEmpty()) {
                    listener.onDisappearBeacons(gone);
                }
                listener.onRangeBeacons(inRange);
            }
            if (scanning) {
                handler.postDelayed(this, RANGE_MS);
            }
        }
    };

    private MinewBeaconManager() {
    }

    public static MinewBeaconManager getInstance(Context context) {
        if (instance == null) {
            instance = new MinewBeaconManager();
        }
        return instance;
    }

    public void setMinewbeaconManagerListener(MinewBeaconManagerListener listener) {
        this.listener = listener;
    }

    /** Tells the listener whether Bluetooth is on. */
    public void startService() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (listener != null) {
            listener.onUpdateBluetoothState(adapter != null && adapter.isEnabled() ? BluetoothState.BluetoothStatePowerOn : BluetoothState.BluetoothStatePowerOff);
        }
    }

    public void startScan() {
        if (scanning) {
            return;
        }
        scanning = true;
        handler = new Handler(Looper.getMainLooper());
        BluetoothAdapter.getDefaultAdapter().startLeScan(scanCallback);
        handler.postDelayed(range, RANGE_MS);
    }

    public void stopScan() {
        scanning = false;
        if (handler != null) {
            handler.removeCallbacks(range);
        }
        BluetoothAdapter.getDefaultAdapter().stopLeScan(scanCallback);
    }
}
