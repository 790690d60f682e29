/* Stand-in for the iBeacon library (see IBeaconManager): one beacon as the radio sees it. */
package com.radiusnetworks.ibeacon;

public class IBeacon {

    private final String proximityUuid;
    private final int major;
    private final int minor;
    private final int rssi;
    private final int battery;
    private final double accuracy;

    public IBeacon(String proximityUuid, int major, int minor, int rssi, int battery, double accuracy) {
        this.proximityUuid = proximityUuid;
        this.major = major;
        this.minor = minor;
        this.rssi = rssi;
        this.battery = battery;
        this.accuracy = accuracy;
    }

    public String getProximityUuid() {
        return proximityUuid;
    }

    public int getMajor() {
        return major;
    }

    public int getMinor() {
        return minor;
    }

    public int getRssi() {
        return rssi;
    }

    public int getBattery() {
        return battery;
    }

    public double getAccuracy() {
        return accuracy;
    }
}
