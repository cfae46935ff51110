/* Plain stand-in for the Minew beacon SDK (see MinewBeaconManager): Bluetooth on or off. */
package com.melrelix.beaconset;

public enum BluetoothState {
    BluetoothStatePowerOn, BluetoothStatePowerOff
}
