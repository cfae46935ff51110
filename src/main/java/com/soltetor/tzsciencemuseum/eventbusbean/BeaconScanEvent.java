/*
 * Immutable event payload carrying a single integer command code, fixed at construction.
 */
package com.soltetor.tzsciencemuseum.eventbusbean;

public class BeaconScanEvent {

    private int command;

    public BeaconScanEvent(int command) {
        this.command = command;
    }

    public int getCommand() {
        return command;
    }
}
