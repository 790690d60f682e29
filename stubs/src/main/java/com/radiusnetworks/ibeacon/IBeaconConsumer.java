/* Stand-in for the iBeacon library (see IBeaconManager): what binds to the beacon service. */
package com.radiusnetworks.ibeacon;

public interface IBeaconConsumer {
    void onIBeaconServiceConnect();
}
