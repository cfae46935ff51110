/*
 * Bundles the connection, the characteristic and the write status from one characteristic-write
 * callback in final fields that the constructor sets once.
 */
package com.melrelix.device.baseblelibaray.event;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

/**
 * Posted on EventBus by BaseBleManager from its GATT callback.
 */
public class CharacteristicWriteEvent {
    public final BluetoothGatt gatt;
    public final BluetoothGattCharacteristic characteristic;
    /**
     * GATT status of the write; anything other than BluetoothGatt.GATT_SUCCESS means the write did
     * not take.
     */
    public final int status;

    public CharacteristicWriteEvent(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        this.gatt = gatt;
        this.characteristic = characteristic;
        this.status = status;
    }
}
