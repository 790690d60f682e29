/*
 * Drives the host app under Robolectric from a text script, one command per line. main runs the
 * JUnit test, which reads the file named by the example.script property, opens the host screen
 * through start() and passes each line to step. step hands each command to a static helper that
 * fakes a touch, a camera frame, a location fix, a picked file, a time choice or a plug-in call.
 * It then idles the main looper and calls follow, which opens the screens the top activity asked
 * for and returns the results of finished ones. The stack and requestCodes deques are the screen
 * state shared by follow and top; services is static device state that start() resets.
 */
package org.sytavik.wbpalmstar.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Camera;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewConfiguration;
import android.view.WindowManagerGlobal;
import android.widget.AdapterView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import com.android.sdksandbox.flags.FakeFeatureFlagsImpl;
import com.android.sdksandbox.flags.FeatureFlagsImpl;
import com.android.sdksandbox.flags.Flags;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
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
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowViewRootImpl;
import org.robolectric.util.ReflectionHelpers;
import org.sytavik.wbpalmstar.engine.EBrowserActivity;

/**
 * The start: does the host's part under Robolectric. Opens the host screen and runs a script, one
 * line each: {@code uexName.method [json args]} calls the plug-in as page script would;
 * {@code wait [seconds]} runs the main looper while background work goes on; {@code shot FILE.png}
 * draws the windows on show. The user's and the device's part (README lists them): {@code tap},
 * {@code touch}, {@code drag}, {@code type}, {@code back}, {@code home}, {@code camera}, {@code pick},
 * {@code time}, {@code location}, {@code mic}. Every callback and toast is printed as it comes.
 *
 * <pre>mvn -q test-compile exec:java -Dexec.classpathScope=test -Dexec.mainClass=org.sytavik.wbpalmstar.example.Example -Dexec.args=example/uexRarUncompressExe.txt</pre>
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Example {

    /** Activities on show, the host screen at the bottom; each with the request code that started it. */
    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    /**
     * Pushed and popped only together with stack, so the head of each deque always belongs to the
     * same screen.
     */
    private final Deque<Integer> requestCodes = new ArrayDeque<>();
    /** A system picker the top screen asked for (an intent without a class); "pick" answers it. */
    private ShadowActivity.IntentForResult picker;

    /**
     * JUnit creates the test instance itself, so the script path reaches run() through a system
     * property rather than a constructor argument.
     */
    public static void main(String[] args) {
        System.setProperty("example.script", args[0]);
        Result result = JUnitCore.runClasses(Example.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        // The exit status is 0 only when the test passed, so a shell or build step can tell
        // whether the script failed.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** A device with storage: grants the manifest's permissions, as an install does, and opens the host screen. */
    public static EBrowserActivity start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Services from an earlier start() belong to the old device, so they are destroyed before
        // the new host screen opens.
        for (Service service : services) {
            service.onDestroy();
        }
        services.clear();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // requestedPermissions is the manifest's list, and all of it is granted at once, so no
        // runtime permission prompt comes up during the script.
        String[] permissions = app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_PERMISSIONS).requestedPermissions;
        shadowOf(app).grantPermissions(permissions);
        // bindService builds and binds the app's own service, as the system does
        System.setProperty("robolectric.bindRealServices", "true");
        // screens started inside the host screen (LocalActivityManager) launch as on a device without SDK-sandbox screens
        FakeFeatureFlagsImpl flags = new FakeFeatureFlagsImpl(new FeatureFlagsImpl());
        flags.setFlag(Flags.FLAG_SANDBOX_ACTIVITY_SDK_BASED_CONTEXT, false);
        ReflectionHelpers.setStaticField(Flags.class, "FEATURE_FLAGS", flags);
        // setup() takes the screen through create, start and resume to visible, so the first
        // script line already sees a shown host window.
        return Robolectric.buildActivity(EBrowserActivity.class).setup().get();
    }

    /** The device's location fix, as the GPS gives it; fixes come two seconds apart. */
    public static void location(double lat, double lng) {
        // Moving the device clock two seconds before each fix keeps consecutive fixes two seconds
        // apart in both wall time and elapsed-realtime.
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
        // Trace for "uexX.method [\"a\",\"b\"]": dot is 4 and space is 11, so the plug-in is
        // "uexX", the method is "method" and args are {"a","b"}; with no space the JSON is "[]"
        // and args is empty.
        int dot = line.indexOf('.');
        int space = line.indexOf(' ');
        String method = space < 0 ? line.substring(dot + 1) : line.substring(dot + 1, space);
        JSONArray json = new JSONArray(space < 0 ? "[]" : line.substring(space + 1));
        String[] args = new String[json.length()];
        for (int i = 0; i < args.length; i++) {
            // optString gives every element as text, so a number such as 3 reaches the plug-in as
            // "3".
            args[i] = json.optString(i);
        }
        host.call(line.substring(0, dot), method, args);
    }

    /** Runs the main looper for that long, letting background work finish; the device clock keeps pace. */
    public static void waitFor(double seconds) throws InterruptedException {
        // The do-while loop always runs at least one 20 ms step, even for "wait 0".
        long start = System.currentTimeMillis();
        long run = 0;
        do {
            // Services the app started during the last step are created here, so their work runs
            // inside the wait and not only afterwards.
            startServices();
            // 20 ms a step, and more when a slow machine has let the wall clock run ahead
            long now = Math.max(System.currentTimeMillis() - start, run + 20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - run));
            run = now;
            Thread.sleep(20);
        } while (System.currentTimeMillis() - start < seconds * 1000);
        // A final idle runs whatever is already due without moving the clock further.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The services started on this device; a new start() is a new device, so they end there. */
    private static final List<Service> services = new ArrayList<>();

    /** Starts the services that the app asked for, as the system does. */
    private static void startServices() {
        // getNextStartedService removes the intent it returns, so the loop ends once every pending
        // start has been taken.
        for (Intent intent; (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            if (intent.getComponent() == null) {
                continue; // a bindService intent: startService takes explicit ones only
            }
            try {
                // The service class comes from the intent's component by name; a class not on the
                // classpath stops the run with IllegalStateException.
                Class<? extends Service> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
                // startCommand(0, 1) delivers the intent once with no flags and start id 1, as the
                // system does for a first start.
                services.add(Robolectric.buildService(cls, intent).create().startCommand(0, 1).get());
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    @Test
    public void run() throws Exception {
        EBrowserActivity host = start();
        // The script is read as UTF-8 in full before the first step, so a line's effects cannot
        // change the remaining lines.
        for (String raw : Files.readAllLines(Paths.get(System.getProperty("example.script")), StandardCharsets.UTF_8)) {
            step(host, raw);
        }
    }

    /** Runs one script line, then starts and finishes screens as the system would. */
    public void step(EBrowserActivity host, String raw) throws Exception {
            // Blank lines and lines starting with # are skipped, so they print nothing.
            String line = raw.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                return;
            }
            System.out.println("> " + line);
            // The toast count is taken before the command, so only a toast shown during this line
            // is printed; if several came, only the latest is printed.
            int toasts = ShadowToast.shownToastCount();
            if (line.startsWith("wait")) {
                // A bare "wait" waits one second; otherwise the number after the word is in
                // seconds and may have a fraction.
                waitFor(line.length() > 4 ? Double.parseDouble(line.substring(4).trim()) : 1);
            } else if (line.startsWith("mic")) {
                Microphone.hear(line.length() > 3 ? Double.parseDouble(line.substring(3).trim()) : 1);
            } else if (line.startsWith("shot ")) {
                shot(line.substring(5).trim());
            } else if (line.startsWith("location ")) {
                // "location lat lng": the two numbers are separated by any run of whitespace.
                String[] fix = line.substring(9).trim().split("\\s+");
                location(Double.parseDouble(fix[0]), Double.parseDouble(fix[1]));
            } else if (line.startsWith("touch ")) {
                String[] words = line.substring(6).trim().split("\\s+");
                // A comma in the first word marks a list of x,y points; otherwise it is a view
                // name, and dx and dy are used only when both are given.
                if (words[0].contains(",")) {
                    touch(words);
                } else {
                    touch(find(words[0]), words.length > 2 ? Float.parseFloat(words[1]) : 0,
                            words.length > 2 ? Float.parseFloat(words[2]) : 0);
                }
            } else if (line.equals("home")) {
                // Home is simulated by the broadcast the system sends when home is pressed, so
                // screens that close dialogs on it react.
                RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
            } else if (line.matches("tap [\\d.]+ [\\d.]+")) {
                String[] words = line.split(" ");
                tap(top(host), Float.parseFloat(words[1]), Float.parseFloat(words[2]));
            } else if (line.startsWith("tap ")) {
                String[] words = line.split(" ");
                // "tap NAME [n]" taps the n-th match, counting from 0, as found by find(String,
                // int).
                tap(find(words[1], words.length > 2 ? Integer.parseInt(words[2]) : 0));
            } else if (line.startsWith("type ")) {
                // Splitting into at most three parts keeps spaces inside the typed text; "type
                // NAME" with no text clears the field.
                String[] words = line.split(" ", 3);
                type(words[1], words.length > 2 ? words[2] : "");
            } else if (line.startsWith("drag ")) {
                String[] words = line.split(" ");
                // Five words mean two screen points; otherwise the word after "drag" names a view
                // and the two numbers are the offset to move.
                if (words.length == 5) {
                    drag(top(host), Float.parseFloat(words[1]), Float.parseFloat(words[2]),
                            Float.parseFloat(words[3]), Float.parseFloat(words[4]));
                } else {
                    drag(find(words[1], 0), Float.parseFloat(words[2]), Float.parseFloat(words[3]));
                }
            } else if (line.equals("back")) {
                top(host).onBackPressed();
            } else if (line.startsWith("camera ")) {
                camera(top(host), line.substring(7).trim());
            } else if (line.startsWith("pick ")) {
                File file = new File(line.substring(5).trim());
                Uri uri = Uri.parse("content://picker/" + file.getName());
                byte[] data = Files.readAllBytes(file.toPath());
                shadowOf(host.getContentResolver()).registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(data));
                // Answers the request that follow last stored in picker with RESULT_OK; a "pick"
                // line needs an earlier screen to have asked for a system picker.
                shadowOf(top(host)).callOnActivityResult(picker.requestCode, Activity.RESULT_OK, new Intent().setData(uri));
            } else if (line.startsWith("time ")) {
                // "time HH:MM" sets the latest shown dialog, which must be a TimePickerDialog, and
                // presses its positive button as the user would.
                String[] time = line.substring(5).trim().split(":");
                TimePickerDialog dialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
                dialog.updateTime(Integer.parseInt(time[0]), Integer.parseInt(time[1]));
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            } else {
                // Any other line is taken as a plug-in call in the form "uexName.method [json
                // args]".
                call(host, line);
            }
            // The idle runs work that the command posted before follow looks at what the top
            // screen started or finished.
            shadowOf(Looper.getMainLooper()).idle();
            follow(host);
            if (ShadowToast.shownToastCount() > toasts) {
                System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
            }
    }

    /** The user taps the screen at (x, y), in window pixels. */
    public static void tap(Activity screen, float x, float y) {
        // Both events share one down time so the screen sees them as a single gesture; the finger
        // is held 50 ms, then 500 ms pass for the view to act.
        long down = SystemClock.uptimeMillis();
        touch(screen, down, MotionEvent.ACTION_DOWN, x, y, 50);
        touch(screen, down, MotionEvent.ACTION_UP, x, y, 500);
    }

    /** The user long-presses at (x1, y1), moves the finger to (x2, y2) and lifts it. */
    public static void drag(Activity screen, float x1, float y1, float x2, float y2) {
        long down = SystemClock.uptimeMillis();
        // Holding twice the long-press timeout before moving lets the long press fire first, as a
        // user's press-and-hold does.
        touch(screen, down, MotionEvent.ACTION_DOWN, x1, y1, ViewConfiguration.getLongPressTimeout() * 2);
        for (int i = 1; i <= 10; i++) {
            // Ten evenly spaced moves 20 ms apart; with x1 = 100 and x2 = 200, step 3 is at x =
            // 130.
            touch(screen, down, MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / 10, y1 + (y2 - y1) * i / 10, 20);
        }
        touch(screen, down, MotionEvent.ACTION_UP, x2, y2, 500);
    }

    private static void touch(Activity screen, long downTime, int action, float x, float y, long thenMillis) {
        // The event time is read after the previous idleFor, so each event carries the device
        // clock as it has moved on.
        MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0);
        screen.dispatchTouchEvent(event);
        event.recycle();
        // Advancing the clock after each event lets timers started by the touch, such as
        // long-press or tap detection, fire.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(thenMillis));
    }

    /** Starts what the top activity asked for, and hands back the result of what has finished. */
    private void follow(Activity host) {
        // Repeats until a whole pass finds nothing to start or finish, since opening or closing
        // one screen can make another one start or finish.
        boolean changed = true;
        while (changed) {
            changed = false;
            Activity top = stack.isEmpty() ? host : stack.peek().get();
            ShadowActivity.IntentForResult started = shadowOf(top).getNextStartedActivityForResult();
            // An intent with no component names no class in this app, so nothing is built for it;
            // it is kept for a later "pick".
            if (started != null && started.intent.getComponent() == null) {
                // another app's screen, such as the system settings or a picker: not on this device
                System.out.println("started: " + started.intent.getAction());
                picker = started;
                changed = true;
            } else if (started != null) {
                // The new screen is taken through setup() at once and pushed along with the
                // request code it was started with.
                stack.push(Robolectric.buildActivity(activityClass(started.intent), started.intent).setup());
                requestCodes.push(started.requestCode);
                changed = true;
            } else if (!stack.isEmpty() && top.isFinishing()) {
                ActivityController<? extends Activity> done = stack.pop();
                int requestCode = requestCodes.pop();
                ShadowActivity finished = shadowOf(done.get());
                // Result code and data are read before destroy so they are not lost when the
                // screen ends.
                Intent data = finished.getResultIntent();
                int resultCode = finished.getResultCode();
                done.pause().stop().destroy();
                Activity parent = stack.isEmpty() ? host : stack.peek().get();
                // A screen started without asking for a result carries a negative code, so its
                // parent gets no onActivityResult; a screen started with code 5 that sets
                // RESULT_OK gives the parent onActivityResult(5, RESULT_OK, data).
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
        // The last window view is the newest, so a dialog on the screen receives the finger rather
        // than the screen behind it.
        List<View> roots = WindowManagerGlobal.getInstance().getWindowViews();
        View top = roots.get(roots.size() - 1);
        long time = SystemClock.uptimeMillis();
        for (int i = 0; i < points.length; i++) {
            String[] xy = points[i].split(",");
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            // Each point's event time is 50 ms after the previous one, though the device clock
            // does not move; "10,10 50,50" gives DOWN at (10,10), then MOVE and UP at (50,50).
            MotionEvent event = MotionEvent.obtain(time, time + i * 50, action, Float.parseFloat(xy[0]), Float.parseFloat(xy[1]), 0);
            top.dispatchTouchEvent(event);
            if (i == points.length - 1) {
                event.setAction(MotionEvent.ACTION_UP);
                top.dispatchTouchEvent(event);
            }
        }
        // Only posted work is run; the device clock stays where it was.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The screen on top, or null when only the host screen is left. */
    public Activity top() {
        // Unlike top(host), this gives null rather than the host screen, so a caller can tell
        // whether any pushed screen remains.
        return stack.isEmpty() ? null : stack.peek().get();
    }

    private Activity top(Activity host) {
        return stack.isEmpty() ? host : stack.peek().get();
    }

    /** The n-th shown view with that id name on the screen, in layout order. */
    public static View find(Activity screen, String id, int n) {
        List<View> found = new ArrayList<>();
        // Matches only views that are shown, in depth-first order from the decor view; an n at or
        // past the number of matches throws IndexOutOfBoundsException.
        collect(screen.getWindow().getDecorView(), screen.getResources().getIdentifier(id, "id", screen.getPackageName()), found);
        return found.get(n);
    }

    /** The n-th shown view whose id is named so or whose text is that, the top window first. */
    public static View find(String name, int n) {
        List<View> found = new ArrayList<>();
        List<View> roots = WindowManagerGlobal.getInstance().getWindowViews();
        // Walks windows from the newest down, and within each window id matches come before text
        // matches, so index 0 favours the top window's id match.
        for (int i = roots.size() - 1; i >= 0; i--) {
            View root = roots.get(i);
            collect(root, root.getResources().getIdentifier(name, "id", root.getContext().getPackageName()), found);
            collect(root, name, found);
        }
        if (found.size() <= n) {
            throw new IllegalArgumentException("no view " + name);
        }
        return found.get(n);
    }

    private static void collect(View view, String text, List<View> found) {
        // contentEquals compares the characters only, so a styled text matches its plain string.
        if (view instanceof TextView && view.isShown() && text.contentEquals(((TextView) view).getText())) {
            found.add(view);
        }
        // Children are visited in index order after their parent, which gives the layout order
        // that the index n counts in.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            collect(((ViewGroup) view).getChildAt(i), text, found);
        }
    }

    private static void collect(View view, int id, List<View> found) {
        // Hidden views and views inside hidden parents are skipped because isShown checks the
        // whole parent chain.
        if (view.getId() == id && view.isShown()) {
            found.add(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            collect(((ViewGroup) view).getChildAt(i), id, found);
        }
    }

    /** A finger put down in the view's middle, moved by (dx, dy) in ten steps, and lifted. */
    public static void drag(View view, float dx, float dy) {
        long t = SystemClock.uptimeMillis();
        // Coordinates are in the view's own frame; a 200 by 100 view with dx = 50 starts at x =
        // 100 and ends at x = 150.
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        // Events go straight to the view with made-up times (moves 20 ms apart, the lift at 220
        // ms), and the device clock is not advanced.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, x + dx * i / 10, y + dy * i / 10, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) {
        try {
            // The class is loaded by the component's name; a missing class stops the run with
            // IllegalStateException.
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Shows the screen's camera a QR code of the text: one NV21 preview frame with the code in its middle. */
    public static void camera(Activity screen, String text) throws Exception {
        Camera camera = null;
        // The screen's Camera field is found by its type through reflection; if there are several,
        // the last one declared is used.
        for (Field field : screen.getClass().getDeclaredFields()) {
            if (field.getType() == Camera.class) {
                field.setAccessible(true);
                camera = (Camera) field.get(screen);
            }
        }
        Camera.Size size = camera.getParameters().getPreviewSize();
        // The code is a square as tall as the preview; for 640 by 480, it is 480 by 480 and left
        // is (640 - 480) / 2 = 80.
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size.height, size.height,
                Collections.singletonMap(EncodeHintType.CHARACTER_SET, "UTF-8"));
        // NV21 holds a full-size brightness plane followed by half as many bytes of colour, so 640
        // by 480 needs 460800 bytes.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        // 128 in the colour bytes means no colour, so the frame is grey-scale once the brightness
        // plane is written.
        Arrays.fill(frame, (byte) 128);
        int left = (size.width - code.getWidth()) / 2;
        for (int y = 0; y < size.height; y++) {
            for (int x = 0; x < size.width; x++) {
                // The bounds checks keep x - left and y inside the matrix; pixels outside the code
                // are left white.
                boolean dark = x >= left && x - left < code.getWidth() && y < code.getHeight() && code.get(x - left, y);
                frame[y * size.width + x] = (byte) (dark ? 0 : 255);
            }
        }
        // The frame goes to the preview callback the screen set on its camera, as if the camera
        // had produced it.
        shadowOf(camera).invokePreviewCallback(frame);
    }

    /** The first shown view whose id is named so or whose text is that, the top window first. */
    public static View find(String name) {
        return find(name, 0);
    }

    /** Typing into the text field of that id: its window and the field get the focus first. */
    public static TextView type(String name, String text) {
        // The field's window is marked focused before the field asks for focus, as on a device
        // when the user touches the field.
        TextView field = (TextView) find(name);
        ((ShadowViewRootImpl) Shadow.extract(field.getViewRootImpl())).callWindowFocusChanged(true);
        field.requestFocus();
        field.setText(text);
        return field;
    }

    /** A click on the view; a list row that is not clickable itself gets the list's item click. */
    public static void tap(View view) {
        // The loop runs only when the view itself is not clickable, and it climbs parent by parent
        // until a parent is an AdapterView or no View parent is left.
        for (View row = view; !view.isClickable() && row.getParent() instanceof View; row = (View) row.getParent()) {
            if (row.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) row.getParent();
                int position = list.getPositionForView(row);
                // The row's position and the adapter's item id for it are passed, as a touch on
                // the row would pass them.
                list.performItemClick(row, position, list.getItemIdAtPosition(position));
                return;
            }
        }
        view.performClick();
    }

    /** A finger's tap on the view's centre moved by (dx, dy) pixels, given to its window as the screen would. */
    public static void touch(View view, float dx, float dy) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // Window coordinates: a 100 by 40 view at (0, 300) with no offset is touched at (50, 320).
        float x = at[0] + view.getWidth() / 2f + dx;
        float y = at[1] + view.getHeight() / 2f + dy;
        long now = SystemClock.uptimeMillis();
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent event = MotionEvent.obtain(now, SystemClock.uptimeMillis(), action, x, y, 0);
            // Giving the event to the root lets it pass through the view tree as a real touch
            // would, so parents can intercept it.
            view.getRootView().dispatchTouchEvent(event);
            event.recycle();
            // the finger rests a tenth of a second; views act on a tap a moment after it lifts
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(action == MotionEvent.ACTION_DOWN ? 100 : 300));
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
                // The first window, normally the host screen, sets the picture size, and later
                // windows are drawn over it.
                bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
                canvas = new Canvas(bitmap);
            }
            int save = canvas.save();
            // A 400 by 300 dialog over a 480 by 800 screen is shifted by (40, 250); restoreToCount
            // undoes the shift before the next window.
            canvas.translate((first.getWidth() - root.getWidth()) / 2f, (first.getHeight() - root.getHeight()) / 2f);
            root.draw(canvas);
            canvas.restoreToCount(save);
        }
        // The parent folders are created first, so a shot path into a new folder does not fail.
        new java.io.File(file).getAbsoluteFile().getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("shot: " + file);
    }
}
