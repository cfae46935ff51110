/* Plain stand-in for the Minew beacon SDK (see MinewBeaconManager): its callbacks. */
package com.melrelix.beaconset;

import java.util.List;

public interface MinewBeaconManagerListener {
    void onUpdateBluetoothState(BluetoothState state);

    void onRangeBeacons(List<MinewBeacon> beacons);

    void onAppearBeacons(List<MinewBeacon> beacons);

    void onDisappearBeacons(List<MinewBeacon> beacons);
}
