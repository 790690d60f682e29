/*
 * Tests uexIBeacon: BLEStatus reflects the Bluetooth adapter's on/off state, and rangeIBeacons
 * reports the beacons in range as JSON until stopSearch. updateUUID narrows ranging to a single
 * UUID. Beacons are defined through the IBeaconManager.BEACONS system property before the host
 * starts. That property is cleared after each test so it can't leak into the next. next() waits
 * for a fresh callback and parses the array in it.
 */
package com.obradex.ibeacon.enter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;

import com.radiusnetworks.ibeacon.IBeaconManager;

import java.util.List;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.sytavik.wbpalmstar.engine.EBrowserActivity;
import org.sytavik.wbpalmstar.example.Example;

@RunWith(RobolectricTestRunner.class)
public class EUExIBeaconTest {

    /**
     * Every beacon report starts like this. It is followed by a JSON array and the 4-character
     * `');}` tail.
     */
    private static final String FOUND = "javascript:if(uexIBeacon.cbSearchIBeacon){uexIBeacon.cbSearchIBeacon(0,0,'";
    private static final String A = "E2C56DB5-DFFB-48D2-B060-D0F5A71096E0";
    private static final String B = "FDA50693-A4E2-4FB1-AFCF-C6EB07647825";

    @After
    public void tearDown() {
        // System properties live for the whole JVM, so without this the beacons of one test would
        // stay for the next.
        System.clearProperty(IBeaconManager.BEACONS);
    }

    @Test
    public void bleStatusTellsWhetherBluetoothIsOn() throws Exception {
        EBrowserActivity host = Example.start();
        BluetoothAdapter adapter = ((BluetoothManager) host.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter).setEnabled(true);
        host.call("uexIBeacon", "BLEStatus", new String[0]);
        shadowOf(adapter).setEnabled(false);
        host.call("uexIBeacon", "BLEStatus", new String[0]);

        List<String> callbacks = host.getBrowserView().getCallbacks();
        assertEquals("javascript:if(uexIBeacon.cbBLE){uexIBeacon.cbBLE(0,0,1);}", callbacks.get(0));
        assertEquals("javascript:if(uexIBeacon.cbBLE){uexIBeacon.cbBLE(0,0,0);}", callbacks.get(1));
    }

    @Test
    public void rangeIBeaconsAsThePagesFirstCallReportsEachBeaconInRangeUntilStopSearch() throws Exception {
        // Beacons are separated by `;` and fields by `,`. From the assertions the fields are:
        // uuid, a field the tests don't check, minor, rssi, battery, accuracy. For example B gives
        // minor 4, rssi -75, battery 80, accuracy 2.25.
        System.setProperty(IBeaconManager.BEACONS, A + ",1,2,-60,90,0.5;" + B + ",3,4,-75,80,2.25");
        EBrowserActivity host = Example.start();
        host.call("uexIBeacon", "rangeIBeacons", new String[0]);

        JSONArray beacons = next(host);
        assertEquals(2, beacons.length());
        assertEquals(A, beacons.getJSONObject(0).getString("uuid"));
        assertEquals(2, beacons.getJSONObject(0).getInt("minor"));
        assertEquals(-75, beacons.getJSONObject(1).getInt("rssi"));
        assertEquals(80, beacons.getJSONObject(1).getInt("battery"));
        assertEquals(2.25, beacons.getJSONObject(1).getDouble("accuracy"), 0);

        // The 0.1 s wait lets any report already on its way land before counting. The 1.5 s that
        // follows must add no callbacks, which shows ranging stopped.
        host.call("uexIBeacon", "stopSearch", new String[0]);
        Example.waitFor(0.1);
        int reports = host.getBrowserView().getCallbacks().size();
        Example.waitFor(1.5);
        assertEquals(reports, host.getBrowserView().getCallbacks().size());
    }

    @Test
    public void updateUUIDLimitsRangingToThatUuid() throws Exception {
        System.setProperty(IBeaconManager.BEACONS, A + ",1,2,-60,90,0.5;" + B + ",3,4,-75,80,2.25");
        EBrowserActivity host = Example.start();
        try {
            // The UUID is passed in lower case yet B is still found and reported in upper case, so
            // the match ignores case.
            host.call("uexIBeacon", "updateUUID", new String[] {B.toLowerCase()});
            host.call("uexIBeacon", "rangeIBeacons", new String[0]);
            JSONArray beacons = next(host);
            assertEquals(1, beacons.length());
            assertEquals(B, beacons.getJSONObject(0).getString("uuid"));
            host.call("uexIBeacon", "stopSearch", new String[0]);

            // A UUID that neither configured beacon has still produces a report, but its array is
            // empty.
            host.call("uexIBeacon", "updateUUID", new String[] {"00000000-0000-0000-0000-000000000000"});
            host.call("uexIBeacon", "rangeIBeacons", new String[0]);
            assertEquals(0, next(host).length());
            host.call("uexIBeacon", "stopSearch", new String[0]);
        } finally {
            // Runs in finally so the UUID is set again even when an assertion above fails.
            host.call("uexIBeacon", "updateUUID", new String[] {""});
        }
    }

    /** Waits for the next report of the beacons in range. */
    private static JSONArray next(EBrowserActivity host) throws Exception {
        // Counts the callbacks first. The loop then waits, up to 150 × 0.02 s = 3 s, for one more
        // to arrive.
        int seen = host.getBrowserView().getCallbacks().size();
        for (int i = 0; i < 150 && host.getBrowserView().getCallbacks().size() == seen; i++) {
            Example.waitFor(0.02);
        }
        List<String> callbacks = host.getBrowserView().getCallbacks();
        // Takes the newest callback. If none arrived in time this is the old last one, and the
        // prefix check below may fail on it.
        String js = callbacks.get(callbacks.size() - 1);
        assertTrue(js, js.startsWith(FOUND));
        return new JSONArray(js.substring(FOUND.length(), js.length() - 4));
    }
}
