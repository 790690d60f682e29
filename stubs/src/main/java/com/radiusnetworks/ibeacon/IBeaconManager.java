/*
 * Device stand-in for the iBeacon library (no Bluetooth radio here). bind() connects at once.
 * While ranging, about once a second it reports on the main thread the beacons in range: those
 * named in the system property ibeacon.beacons, entries "uuid,major,minor,rssi,battery,accuracy"
 * separated by ';', keeping those of the region's uuid when it has one. While monitoring, it tells
 * when beacons of a region come into range and when the last one goes.
 */
package com.radiusnetworks.ibeacon;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * Each call gives a new manager here, with its own regions, notifiers and scan thread; the iBeacon
 * library hands back one shared instance for the whole process.
 */
public class IBeaconManager {

    public static final String BEACONS = "ibeacon.beacons";

    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<Region> ranged = new ArrayList<Region>();
    private final List<Region> monitored = new ArrayList<Region>();
    private final Set<Region> inside = new HashSet<Region>();
    private RangeNotifier rangeNotifier;
    private MonitorNotifier monitorNotifier;
    private ScheduledExecutorService radio;

    public static IBeaconManager getInstanceForApplication(Context context) {
        return new IBeaconManager();
    }

    /**
     * onIBeaconServiceConnect runs inside bind here, before bind returns; the library calls it
     * later, once its beacon service has been bound.
     */
    public void bind(IBeaconConsumer consumer) {
        consumer.onIBeaconServiceConnect();
    }

    /** Ends ranging and monitoring. */
    public void unBind(IBeaconConsumer consumer) {
        if (radio != null) {
            radio.shutdownNow();
            radio = null;
        }
        ranged.clear();
        monitored.clear();
        inside.clear();
    }

    public void setRangeNotifier(RangeNotifier notifier) {
        rangeNotifier = notifier;
    }

    public void setMonitorNotifier(MonitorNotifier notifier) {
        monitorNotifier = notifier;
    }

    public void startRangingBeaconsInRegion(Region region) throws RemoteException {
        ranged.add(region);
        scan();
    }

    public void startMonitoringBeaconsInRegion(Region region) throws RemoteException {
        monitored.add(region);
        scan();
    }

    private void scan() {
        if (radio != null) {
            return;
        }
        radio = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r, "ibeacon-radio");
                thread.setDaemon(true);
                return thread;
            }
        });
        radio.scheduleAtFixedRate(new Runnable() {
            public void run() {
                main.post(new Runnable() {
                    public void run() {
                        report();
                    }
                });
            }
        }, 1, 1, TimeUnit.SECONDS);
    }

    /** One scan cycle, on the main thread. */
    private void report() {
        if (radio == null) {
            return;
        }
        List<IBeacon> all = inRange();
        for (Region region : new ArrayList<Region>(ranged)) {
            if (rangeNotifier != null) {
                rangeNotifier.didRangeBeaconsInRegion(of(region, all), region);
            }
        }
        for (Region region : new ArrayList<Region>(monitored)) {
            boolean in = !of(region, all).isEmpty();
            if (monitorNotifier != null && in != inside.contains(region)) {
                if (in) {
                    inside.add(region);
                    monitorNotifier.didEnterRegion(region);
                } else {
                    inside.remove(region);
                    monitorNotifier.didExitRegion(region);
                }
                monitorNotifier.didDetermineStateForRegion(in ? MonitorNotifier.INSIDE : MonitorNotifier.OUTSIDE, region);
            }
        }
    }

    private static ArrayList<IBeacon> of(Region region, List<IBeacon> all) {
        ArrayList<IBeacon> beacons = new ArrayList<IBeacon>();
        for (IBeacon beacon : all) {
            if (region.getProximityUuid() == null || region.getProximityUuid().equalsIgnoreCase(beacon.getProximityUuid())) {
                beacons.add(beacon);
            }
        }
        return beacons;
    }

    /** The beacons that the setting names. */
    private static List<IBeacon> inRange() {
        List<IBeacon> beacons = new ArrayList<IBeacon>();
        for (String entry : System.getProperty(BEACONS, "").split(";")) {
            String[] f = entry.trim().split("\\s*,\\s*");
            if (f.length == 6) {
                beacons.add(new IBeacon(f[0], Integer.parseInt(f[1]), Integer.parseInt(f[2]),
                        Integer.parseInt(f[3]), Integer.parseInt(f[4]), Double.parseDouble(f[5])));
            }
        }
        return beacons;
    }
}
