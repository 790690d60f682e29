package org.sytavik.wbpalmstar.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManagerGlobal;

import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;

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
import org.sytavik.wbpalmstar.engine.EBrowserActivity;

/**
 * The start: does the host's part under Robolectric. Opens the host screen and runs a script, one
 * line each: {@code uexName.method [json args]} calls the plug-in as page script would;
 * {@code wait [seconds]} runs the main looper while background work goes on; {@code shot FILE.png}
 * draws the windows on show; {@code tap X Y} and {@code drag X1 Y1 X2 Y2} (a long press, moved and
 * lifted) are the user's finger on the top screen, in window pixels. Every callback is printed as it comes.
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
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
        shadowOf(Looper.getMainLooper()).idle();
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
            } else if (line.startsWith("shot ")) {
                shot(line.substring(5).trim());
            } else if (line.startsWith("tap ") || line.startsWith("drag ")) {
                String[] p = line.split("\\s+");
                Activity top = stack.isEmpty() ? host : stack.peek().get();
                if (p.length == 3) {
                    tap(top, Float.parseFloat(p[1]), Float.parseFloat(p[2]));
                } else {
                    drag(top, Float.parseFloat(p[1]), Float.parseFloat(p[2]), Float.parseFloat(p[3]), Float.parseFloat(p[4]));
                }
            } else {
                call(host, line);
            }
            shadowOf(Looper.getMainLooper()).idle();
            follow(host);
        }
    }

    /** The user taps the screen at (x, y), in window pixels. */
    public static void tap(Activity screen, float x, float y) {
        long down = SystemClock.uptimeMillis();
        touch(screen, down, MotionEvent.ACTION_DOWN, x, y, 50);
        touch(screen, down, MotionEvent.ACTION_UP, x, y, 500);
    }

    /** The user long-presses at (x1, y1), moves the finger to (x2, y2) and lifts it. */
    public static void drag(Activity screen, float x1, float y1, float x2, float y2) {
        long down = SystemClock.uptimeMillis();
        touch(screen, down, MotionEvent.ACTION_DOWN, x1, y1, ViewConfiguration.getLongPressTimeout() * 2);
        for (int i = 1; i <= 10; i++) {
            touch(screen, down, MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / 10, y1 + (y2 - y1) * i / 10, 20);
        }
        touch(screen, down, MotionEvent.ACTION_UP, x2, y2, 500);
    }

    private static void touch(Activity screen, long downTime, int action, float x, float y, long thenMillis) {
        MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0);
        screen.dispatchTouchEvent(event);
        event.recycle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(thenMillis));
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
