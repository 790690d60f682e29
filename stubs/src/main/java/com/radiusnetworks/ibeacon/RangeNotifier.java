/* Stand-in for the iBeacon library (see IBeaconManager): gets the beacons in range of a region. */
package com.radiusnetworks.ibeacon;

import java.util.Collection;

public interface RangeNotifier {
    void didRangeBeaconsInRegion(Collection<IBeacon> iBeacons, Region region);
}
