package com.melrelix.device.baseblelibaray.event;

import android.bluetooth.BluetoothGatt;

/**
 * Posted on EventBus by BaseBleManager from its GATT callback.
 */
public class ReliableWriteCompletedEvent {
    public final BluetoothGatt gatt;
    /**
     * GATT_SUCCESS when the queued reliable writes were executed.
     */
    public final int status;

    public ReliableWriteCompletedEvent(BluetoothGatt gatt, int status) {
        this.gatt = gatt;
        this.status = status;
    }
}
