/*
 * Receives scan results from YlwlManager: a newly accepted beacon, a refreshed known beacon, and
 * the full device list after each advertisement.
 */
package com.dorlarix.beacon.kit.manager;

import com.dorlarix.beacon.kit.data.BluetoothDeviceAndRssi;

import java.util.ArrayList;

public interface YlwlManagerListener {
    public void onNewBeacon(BluetoothDeviceAndRssi beacon);
    public void onNewBeaconDataChang(BluetoothDeviceAndRssi beacon);
    public void onUpdateBeacon(ArrayList<BluetoothDeviceAndRssi> beacons);
   
}
