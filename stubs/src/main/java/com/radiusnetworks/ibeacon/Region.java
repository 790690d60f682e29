/*
 * Stand-in for the iBeacon library (see IBeaconManager): a named set of beacons. A null uuid
 * matches every beacon; major and minor are not matched (the app gives null for both).
 */
package com.radiusnetworks.ibeacon;

public class Region {

    private final String proximityUuid;

    /**
     * Drops uniqueId, which the library's Region keeps.
     */
    public Region(String uniqueId, String proximityUuid, Integer major, Integer minor) {
        this.proximityUuid = proximityUuid;
    }

    public String getProximityUuid() {
        return proximityUuid;
    }
}
