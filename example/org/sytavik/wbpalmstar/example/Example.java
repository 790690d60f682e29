package org.sytavik.wbpalmstar.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayDeque;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.sytavik.wbpalmstar.engine.EBrowserActivity;

/**
 * The start: does the host's part under Robolectric. Opens the host screen and runs a script, one
 * line each: {@code uexName.method [json args]} calls the plug-in as page script would;
 * {@code wait [seconds]} runs the main looper while background work goes on; {@code shot FILE.png}
 * draws the windows on show. Every callback is printed as it comes.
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
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        String[] permissions = app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_PERMISSIONS).requestedPermissions;
        shadowOf(app).grantPermissions(permissions);
        return Robolectric.buildActivity(EBrowserActivity.class).setup().get();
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
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void run() throws Exception {
        EBrowserActivity host = start();
        for (String raw : Files.readAllLines(Paths.get(System.getProperty("example.script")), StandardCharsets.UTF_8)) {
            step(host, raw);
        }
    }

    /** Runs one script line, then starts and finishes screens as the system would. */
    public void step(EBrowserActivity host, String raw) throws Exception {
            String line = raw.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                return;
            }
            System.out.println("> " + line);
            int toasts = ShadowToast.shownToastCount();
            if (line.startsWith("wait")) {
                waitFor(line.length() > 4 ? Double.parseDouble(line.substring(4).trim()) : 1);
            } else if (line.startsWith("shot ")) {
                shot(line.substring(5).trim());
            } else if (line.startsWith("location ")) {
                String[] p = line.split("\\s+");
                location(Double.parseDouble(p[1]), Double.parseDouble(p[2]));
            } else if (line.startsWith("tap ")) {
                tap(line.substring(4).trim());
            } else if (line.startsWith("type ")) {
                String[] p = line.split("\\s+", 3);
                ((TextView) find(p[1])).setText(p.length > 2 ? p[2] : "");
            } else if (line.startsWith("pick ")) {
                String[] p = line.substring(5).trim().split(":");
                TimePickerDialog dialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
                dialog.updateTime(Integer.parseInt(p[0]), Integer.parseInt(p[1]));
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            } else {
                call(host, line);
            }
            shadowOf(Looper.getMainLooper()).idle();
            follow(host);
            if (ShadowToast.shownToastCount() > toasts) {
                System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
            }
    }

    /** The screen on top, or null when only the host screen is left. */
    public Activity top() {
        return stack.isEmpty() ? null : stack.peek().get();
    }

    /** The device's location fix, as its GPS hands it to LocationManager. */
    public static void location(double latitude, double longitude) {
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setAccuracy(10);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(manager).simulateLocation(fix);
    }

    /** The shown view, in the topmost window that has one, whose id name or text is that. */
    public static View find(String name) {
        List<View> roots = WindowManagerGlobal.getInstance().getWindowViews();
        for (int i = roots.size() - 1; i >= 0; i--) {
            View found = find(roots.get(i), name);
            if (found != null) {
                return found;
            }
        }
        throw new IllegalArgumentException("nothing shows " + name);
    }

    private static View find(View view, String name) {
        if (!view.isShown()) {
            return null;
        }
        if (view.getId() > 0xffffff && name.equals(view.getResources().getResourceEntryName(view.getId()))
                || view instanceof TextView && name.contentEquals(((TextView) view).getText())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), name);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** A finger's tap on the centre of what {@code NAME [DX DY]} names, moved by DX, DY pixels. */
    public static void tap(String what) {
        String[] p = what.split("\\s+");
        View view = find(p[0]);
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f + (p.length > 2 ? Float.parseFloat(p[1]) : 0);
        float y = at[1] + view.getHeight() / 2f + (p.length > 2 ? Float.parseFloat(p[2]) : 0);
        long now = SystemClock.uptimeMillis();
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent event = MotionEvent.obtain(now, SystemClock.uptimeMillis(), action, x, y, 0);
            view.getRootView().dispatchTouchEvent(event);
            event.recycle();
            // the finger rests a tenth of a second; views act on a tap a moment after it lifts
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(action == MotionEvent.ACTION_DOWN ? 100 : 300));
        }
    }

    /** Starts what the top activity asked for, and hands back the result of what has finished. */
    private void follow(Activity host) {
        boolean changed = true;
        while (changed) {
            changed = false;
            Activity top = stack.isEmpty() ? host : stack.peek().get();
            ShadowActivity.IntentForResult started = shadowOf(top).getNextStartedActivityForResult();
            if (started != null) {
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
