/*
 * Bundles the connection and the characteristic from one characteristic-changed callback in two
 * final fields that the constructor sets once, for subscribers to read directly.
 */
package com.melrelix.device.baseblelibaray.event;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

/**
 * Posted on EventBus by BaseBleManager from its GATT callback.
 */
public class CharacteristicChangedEvent {
    public final BluetoothGatt gatt;
    public final BluetoothGattCharacteristic characteristic;

    public CharacteristicChangedEvent(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        this.gatt = gatt;
        this.characteristic = characteristic;
    }
}
