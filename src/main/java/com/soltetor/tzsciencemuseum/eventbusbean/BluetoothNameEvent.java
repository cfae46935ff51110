/*
 * Event payload holding a Bluetooth name string; unlike the command event, the value can be
 * replaced after construction through the setter.
 */
package com.soltetor.tzsciencemuseum.eventbusbean;

public class BluetoothNameEvent {


    private String bluetoothName;

    public BluetoothNameEvent(String bluetoothName) {
        this.bluetoothName = bluetoothName;
    }

    public String getBluetoothName() {
        return bluetoothName;
    }

    public void setBluetoothName(String bluetoothName) {
        this.bluetoothName = bluetoothName;
    }


}
