/*
 * Comparator for sorting beacons; the arguments to Integer.compare are swapped, so -50 sorts
 * before -80.
 */
package com.soltetor.tzsciencemuseum.util;

import com.melrelix.beaconset.MinewBeacon;

import java.util.Comparator;

/** 按信号强度排序，最强的在前 */
public class UserRssi implements Comparator<MinewBeacon> {

    @Override
    public int compare(MinewBeacon a, MinewBeacon b) {
        return Integer.compare(b.getRssi(), a.getRssi());
    }
}
