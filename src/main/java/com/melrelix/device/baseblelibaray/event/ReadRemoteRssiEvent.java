package com.melrelix.device.baseblelibaray.event;

import android.bluetooth.BluetoothGatt;

/**
 * Posted on EventBus by BaseBleManager from its GATT callback.
 */
public class ReadRemoteRssiEvent {
    public final BluetoothGatt gatt;
    /**
     * Signal strength in dBm, valid only when status is GATT_SUCCESS.
     */
    public final int rssi;
    public final int status;

    public ReadRemoteRssiEvent(BluetoothGatt gatt, int rssi, int status) {
        this.gatt = gatt;
        this.rssi = rssi;
        this.status = status;
    }
}
