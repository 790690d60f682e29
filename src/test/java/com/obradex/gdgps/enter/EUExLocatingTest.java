/*
 * Tests uexLocating on a Robolectric-started host. startLocate should report each injected
 * location fix as a JS callback until stopLocate, and again after a restart. getGPStatus should
 * report whether the GPS provider is on. openSettings should launch the system settings screen.
 * Fixes are injected through Example.location and delivered by draining the main looper.
 */
package com.obradex.gdgps.enter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.sytavik.wbpalmstar.engine.EBrowserActivity;
import org.sytavik.wbpalmstar.example.Example;

@RunWith(RobolectricTestRunner.class)
public class EUExLocatingTest {

    /**
     * Every fix callback starts like this. It is followed by a quoted JSON object of lat and lon
     * and then `');}`.
     */
    private static final String FIX = "javascript:if(uexLocating.cbStartLocate){uexLocating.cbStartLocate(0,0,";

    @Test
    public void startLocateCallsBackEachFix() throws Exception {
        EBrowserActivity host = Example.start();
        host.call("uexLocating", "startLocate", new String[0]);

        // Two fixes give exactly two callbacks, in the order they were delivered.
        fix(31.5, 120.25);
        fix(31.6, 120.5);

        List<String> callbacks = host.getBrowserView().getCallbacks();
        assertEquals(2, callbacks.size());
        assertEquals(FIX + "'{\"lat\":31.5,\"lon\":120.25}');}", callbacks.get(0));
        assertEquals(FIX + "'{\"lat\":31.6,\"lon\":120.5}');}", callbacks.get(1));
    }

    @Test
    public void noFixAfterStopLocateAndFixesAgainAfterARestart() throws Exception {
        EBrowserActivity host = Example.start();
        host.call("uexLocating", "startLocate", new String[0]);
        // The fix sent between stopLocate and the restart must not reach the page. The count stays
        // at 1.
        fix(1, 2);
        host.call("uexLocating", "stopLocate", new String[0]);
        fix(3, 4);
        assertEquals(1, host.getBrowserView().getCallbacks().size());

        host.call("uexLocating", "startLocate", new String[0]);
        fix(5, 6);

        List<String> callbacks = host.getBrowserView().getCallbacks();
        assertEquals(2, callbacks.size());
        // Whole-number coordinates come back as doubles, so 5 and 6 read 5.0 and 6.0.
        assertEquals(FIX + "'{\"lat\":5.0,\"lon\":6.0}');}", callbacks.get(1));
    }

    @Test
    public void getGPStatusTellsWhetherTheGpsIsOn() throws Exception {
        EBrowserActivity host = Example.start();
        host.call("uexLocating", "getGPStatus", new String[0]);
        // The first getGPStatus runs before this line with the provider still enabled and reports
        // 1. After the provider is switched off the second call reports 0.
        shadowOf((LocationManager) host.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        host.call("uexLocating", "getGPStatus", new String[0]);

        List<String> callbacks = host.getBrowserView().getCallbacks();
        assertEquals("javascript:if(uexLocating.cbGPSStatus){uexLocating.cbGPSStatus(0,0,1);}", callbacks.get(0));
        assertEquals("javascript:if(uexLocating.cbGPSStatus){uexLocating.cbGPSStatus(0,0,0);}", callbacks.get(1));
    }

    @Test
    public void openSettingsStartsTheSystemSettings() throws Exception {
        EBrowserActivity host = Example.start();
        host.call("uexLocating", "openSettings", new String[0]);

        // openSettings starts its activity for a result, so the test reads it from the for-result
        // queue.
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_SETTINGS, started.intent.getAction());
    }

    /**
     * Idling the main looper runs the queued location delivery, so the callback exists before the
     * test asserts.
     */
    private static void fix(double lat, double lng) {
        Example.location(lat, lng);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
