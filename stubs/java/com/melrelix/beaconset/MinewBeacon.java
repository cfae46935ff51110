/* Plain stand-in for the Minew beacon SDK (see MinewBeaconManager): one beacon, its name and RSSI. */
package com.melrelix.beaconset;

public class MinewBeacon {
    private final String name;
    private int rssi;
    long lastSeen;

    public MinewBeacon(String name) {
        this.name = name;
    }

    void update(int rssi, long time) {
        this.rssi = rssi;
        this.lastSeen = time;
    }

    public String getName() {
        return name;
    }

    public int getRssi() {
        return rssi;
    }
}
