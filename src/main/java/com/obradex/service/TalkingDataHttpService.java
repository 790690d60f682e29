/*
 * Runs a single daemon thread that calls upload at once, then again three seconds after each run
 * ends. upload reads all stored rows, joins their JSON texts into one array and posts it. It
 * deletes exactly the rows it read, and only on a 2xx reply, so rows stored in the meantime, and
 * every row after a failure, wait for a later run.
 */
package com.obradex.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.obradex.db.TalkingDataDb;
import com.obradex.utils.UrlConfig;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * The data-submit service: every few seconds it posts the stored events, as one JSON array, to
 * UrlConfig.url and deletes the rows that the server has taken.
 */
public class TalkingDataHttpService extends Service {

    private static final String TAG = "TalkingDataHttpService";
    static final long UPLOAD_INTERVAL_SECONDS = 3;
    private ScheduledExecutorService uploader;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Later start commands find the executor already set and add no second schedule.
        if (uploader == null) {
            uploader = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
                public Thread newThread(Runnable r) {
                    Thread thread = new Thread(r, TAG);
                    thread.setDaemon(true);
                    return thread;
                }
            });
            uploader.scheduleWithFixedDelay(new Runnable() {
                public void run() {
                    upload();
                }
            }, 0, UPLOAD_INTERVAL_SECONDS, TimeUnit.SECONDS);
        }
        // START_STICKY asks the system to recreate the service if it kills it.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        if (uploader != null) {
            uploader.shutdownNow();
        }
        super.onDestroy();
    }

    /**
     * Static and synchronized on the class, so a call from elsewhere in the package waits for a
     * running one instead of posting the same rows twice. Catching every Exception also keeps the
     * fixed-delay schedule alive, since a task that throws is not run again.
     */
    static synchronized void upload() {
        try {
            Map<Long, String> events = TalkingDataDb.queryEvents();
            if (events.isEmpty() || UrlConfig.url == null || "".equals(UrlConfig.url)) {
                return;
            }
            StringBuilder json = new StringBuilder("[");
            for (String event : events.values()) {
                // A comma goes before every event except the first: the texts {a} and {b} give the
                // body [{a},{b}].
                json.append(json.length() > 1 ? "," : "").append(event);
            }
            json.append(']');
            HttpURLConnection connection = (HttpURLConnection) new URL(UrlConfig.url).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            OutputStream out = connection.getOutputStream();
            out.write(json.toString().getBytes(StandardCharsets.UTF_8));
            out.close();
            int code = connection.getResponseCode();
            connection.disconnect();
            // code / 100 == 2 accepts 200 to 299, e.g. 204 / 100 = 2. Any other reply keeps the
            // rows for the next run.
            if (code / 100 == 2) {
                TalkingDataDb.deleteEvents(events.keySet());
            }
            Log.d(TAG, "uploaded " + events.size() + " events: " + code);
        } catch (Exception e) {
            Log.w(TAG, "upload failed", e);
        }
    }
}
