/*
 * Bundles the connection, the descriptor and the write status from one descriptor-write callback
 * in final fields that the constructor sets once.
 */
package com.melrelix.device.baseblelibaray.event;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattDescriptor;

/**
 * Posted on EventBus by BaseBleManager from its GATT callback.
 */
public class DescriptorWriteEvent {
    public final BluetoothGatt gatt;
    public final BluetoothGattDescriptor descriptor;
    /**
     * Compare with BluetoothGatt.GATT_SUCCESS to know whether the descriptor write took.
     */
    public final int status;

    public DescriptorWriteEvent(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        this.gatt = gatt;
        this.descriptor = descriptor;
        this.status = status;
    }
}
