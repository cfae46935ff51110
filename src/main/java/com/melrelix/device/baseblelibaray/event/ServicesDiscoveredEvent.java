package com.melrelix.device.baseblelibaray.event;

import android.bluetooth.BluetoothGatt;

/**
 * Posted on EventBus by BaseBleManager from its GATT callback.
 */
public class ServicesDiscoveredEvent {
    public final BluetoothGatt gatt;
    /**
     * gatt.getServices() lists the discovered services only when status is GATT_SUCCESS.
     */
    public final int status;

    public ServicesDiscoveredEvent(BluetoothGatt gatt, int status) {
        this.gatt = gatt;
        this.status = status;
    }
}
