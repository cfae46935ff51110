package com.melrelix.device.baseblelibaray.event;

import android.bluetooth.BluetoothGatt;

/**
 * Posted on EventBus by BaseBleManager from its GATT callback.
 */
public class ConnectionStateChangeEvent {
    public final BluetoothGatt gatt;
    public final int status;
    /**
     * newState is a BluetoothProfile state such as STATE_CONNECTED; status is the GATT status.
     */
    public final int newState;

    public ConnectionStateChangeEvent(BluetoothGatt gatt, int status, int newState) {
        this.gatt = gatt;
        this.status = status;
        this.newState = newState;
    }
}
