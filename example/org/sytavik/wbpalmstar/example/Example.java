package org.sytavik.wbpalmstar.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManagerGlobal;

import com.android.sdksandbox.flags.FakeFeatureFlagsImpl;
import com.android.sdksandbox.flags.FeatureFlagsImpl;
import com.android.sdksandbox.flags.Flags;

import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.sytavik.wbpalmstar.engine.EBrowserActivity;

/**
 * The start: does the host's part under Robolectric. Opens the host screen and runs a script, one
 * line each: {@code uexName.method [json args]} calls the plug-in as page script would;
 * {@code wait [seconds]} runs the main looper while background work goes on; {@code shot FILE.png}
 * draws the windows on show; {@code touch x,y x,y …} draws with a finger on the top window; {@code home}
 * is the Home key, as the system tells apps of it. Every callback is printed as it comes.
 *
 * <pre>mvn -q test-compile exec:java -Dexec.classpathScope=test -Dexec.mainClass=org.sytavik.wbpalmstar.example.Example -Dexec.args=example/uexRarUncompressExe.txt</pre>
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Example {

    /** Activities on show, the host screen at the bottom; each with the request code that started it. */
    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    private final Deque<Integer> requestCodes = new ArrayDeque<>();

    public static void main(String[] args) {
        System.setProperty("example.script", args[0]);
        Result result = JUnitCore.runClasses(Example.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** A device with storage: grants the manifest's permissions, as an install does, and opens the host screen. */
    public static EBrowserActivity start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        for (Service service : services) {
            service.onDestroy();
        }
        services.clear();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        String[] permissions = app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_PERMISSIONS).requestedPermissions;
        shadowOf(app).grantPermissions(permissions);
        // bindService builds and binds the app's own service, as the system does
        System.setProperty("robolectric.bindRealServices", "true");
        // screens started inside the host screen (LocalActivityManager) launch as on a device without SDK-sandbox screens
        FakeFeatureFlagsImpl flags = new FakeFeatureFlagsImpl(new FeatureFlagsImpl());
        flags.setFlag(Flags.FLAG_SANDBOX_ACTIVITY_SDK_BASED_CONTEXT, false);
        ReflectionHelpers.setStaticField(Flags.class, "FEATURE_FLAGS", flags);
        return Robolectric.buildActivity(EBrowserActivity.class).setup().get();
    }

    /** The device's location fix, as the GPS gives it; fixes come two seconds apart. */
    public static void location(double lat, double lng) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        fix.setAccuracy(5);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .simulateLocation(fix);
    }

    /** Runs page script's call, e.g. {@code uexX.method ["a","b"]}. */
    public static void call(EBrowserActivity host, String line) throws Exception {
        int dot = line.indexOf('.');
        int space = line.indexOf(' ');
        String method = space < 0 ? line.substring(dot + 1) : line.substring(dot + 1, space);
        JSONArray json = new JSONArray(space < 0 ? "[]" : line.substring(space + 1));
        String[] args = new String[json.length()];
        for (int i = 0; i < args.length; i++) {
            args[i] = json.optString(i);
        }
        host.call(line.substring(0, dot), method, args);
    }

    /** Runs the main looper for that long, letting background work finish. */
    public static void waitFor(double seconds) throws InterruptedException {
        long end = System.currentTimeMillis() + (long) (seconds * 1000);
        do {
            startServices();
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The services started on this device; a new start() is a new device, so they end there. */
    private static final List<Service> services = new ArrayList<>();

    /** Starts the services that the app asked for, as the system does. */
    private static void startServices() {
        for (Intent intent; (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            if (intent.getComponent() == null) {
                continue; // a bindService intent: startService takes explicit ones only
            }
            try {
                Class<? extends Service> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
                services.add(Robolectric.buildService(cls, intent).create().startCommand(0, 1).get());
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    @Test
    public void run() throws Exception {
        EBrowserActivity host = start();
        for (String raw : Files.readAllLines(Paths.get(System.getProperty("example.script")), StandardCharsets.UTF_8)) {
            String line = raw.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            if (line.startsWith("wait")) {
                waitFor(line.length() > 4 ? Double.parseDouble(line.substring(4).trim()) : 1);
            } else if (line.startsWith("mic")) {
                Microphone.hear(line.length() > 3 ? Double.parseDouble(line.substring(3).trim()) : 1);
            } else if (line.startsWith("shot ")) {
                shot(line.substring(5).trim());
            } else if (line.startsWith("location ")) {
                String[] fix = line.substring(9).trim().split("\\s+");
                location(Double.parseDouble(fix[0]), Double.parseDouble(fix[1]));
            } else if (line.startsWith("touch ")) {
                touch(line.substring(6).trim().split("\\s+"));
            } else if (line.equals("home")) {
                RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
            } else {
                call(host, line);
            }
            shadowOf(Looper.getMainLooper()).idle();
            follow(host);
        }
    }

    /** Starts what the top activity asked for, and hands back the result of what has finished. */
    private void follow(Activity host) {
        boolean changed = true;
        while (changed) {
            changed = false;
            Activity top = stack.isEmpty() ? host : stack.peek().get();
            ShadowActivity.IntentForResult started = shadowOf(top).getNextStartedActivityForResult();
            if (started != null && started.intent.getComponent() == null) {
                // another app's screen, such as the system settings: not on this device
                System.out.println("started: " + started.intent.getAction());
                changed = true;
            } else if (started != null) {
                stack.push(Robolectric.buildActivity(activityClass(started.intent), started.intent).setup());
                requestCodes.push(started.requestCode);
                changed = true;
            } else if (!stack.isEmpty() && top.isFinishing()) {
                ActivityController<? extends Activity> done = stack.pop();
                int requestCode = requestCodes.pop();
                ShadowActivity finished = shadowOf(done.get());
                Intent data = finished.getResultIntent();
                int resultCode = finished.getResultCode();
                done.pause().stop().destroy();
                Activity parent = stack.isEmpty() ? host : stack.peek().get();
                if (requestCode >= 0) {
                    shadowOf(parent).callOnActivityResult(requestCode, resultCode, data);
                }
                changed = true;
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** A finger put down on the top window at the first "x,y", moved through the others and lifted at the last. */
    public static void touch(String... points) {
        List<View> roots = WindowManagerGlobal.getInstance().getWindowViews();
        View top = roots.get(roots.size() - 1);
        long time = SystemClock.uptimeMillis();
        for (int i = 0; i < points.length; i++) {
            String[] xy = points[i].split(",");
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            MotionEvent event = MotionEvent.obtain(time, time + i * 50, action, Float.parseFloat(xy[0]), Float.parseFloat(xy[1]), 0);
            top.dispatchTouchEvent(event);
            if (i == points.length - 1) {
                event.setAction(MotionEvent.ACTION_UP);
                top.dispatchTouchEvent(event);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Draws every window on show into one picture; windows smaller than the screen are centred. */
    private static void shot(String file) throws Exception {
        View first = null;
        Bitmap bitmap = null;
        Canvas canvas = null;
        for (View root : WindowManagerGlobal.getInstance().getWindowViews()) {
            if (first == null) {
                first = root;
                bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
                canvas = new Canvas(bitmap);
            }
            int save = canvas.save();
            canvas.translate((first.getWidth() - root.getWidth()) / 2f, (first.getHeight() - root.getHeight()) / 2f);
            root.draw(canvas);
            canvas.restoreToCount(save);
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("shot: " + file);
    }
}
