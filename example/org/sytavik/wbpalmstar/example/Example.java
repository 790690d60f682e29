package org.sytavik.wbpalmstar.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Camera;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.AdapterView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayDeque;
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
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowViewRootImpl;
import org.robolectric.shadow.api.Shadow;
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
            String line = raw.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            if (line.startsWith("wait")) {
                waitFor(line.length() > 4 ? Double.parseDouble(line.substring(4).trim()) : 1);
            } else if (line.startsWith("shot ")) {
                shot(line.substring(5).trim());
            } else if (line.startsWith("camera ")) {
                camera(stack.isEmpty() ? host : stack.peek().get(), line.substring(7).trim());
            } else if (line.equals("back")) {
                (stack.isEmpty() ? host : stack.peek().get()).onBackPressed();
            } else if (line.startsWith("type ")) {
                type(line.split(" ", 3)[1], line.split(" ", 3)[2]);
            } else if (line.startsWith("tap ")) {
                String[] parts = line.split(" ");
                tap(find(parts[1]), parts.length > 3 ? new float[] {Float.parseFloat(parts[2]), Float.parseFloat(parts[3])} : null);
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

    /** Shows the screen's camera a QR code of the text: one NV21 preview frame with the code in its middle. */
    public static void camera(Activity screen, String text) throws Exception {
        Camera camera = null;
        for (Field field : screen.getClass().getDeclaredFields()) {
            if (field.getType() == Camera.class) {
                field.setAccessible(true);
                camera = (Camera) field.get(screen);
            }
        }
        Camera.Size size = camera.getParameters().getPreviewSize();
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size.height, size.height,
                Collections.singletonMap(EncodeHintType.CHARACTER_SET, "UTF-8"));
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        Arrays.fill(frame, (byte) 128);
        int left = (size.width - code.getWidth()) / 2;
        for (int y = 0; y < size.height; y++) {
            for (int x = 0; x < size.width; x++) {
                boolean dark = x >= left && x - left < code.getWidth() && y < code.getHeight() && code.get(x - left, y);
                frame[y * size.width + x] = (byte) (dark ? 0 : 255);
            }
        }
        shadowOf(camera).invokePreviewCallback(frame);
    }

    /** The view on show, topmost window first, whose id is named so or whose text is that. */
    public static View find(String name) {
        Application app = RuntimeEnvironment.getApplication();
        int id = app.getResources().getIdentifier(name, "id", app.getPackageName());
        List<View> roots = WindowManagerGlobal.getInstance().getWindowViews();
        for (int i = roots.size() - 1; i >= 0; i--) {
            View found = find(roots.get(i), name, id);
            if (found != null) {
                return found;
            }
        }
        throw new IllegalArgumentException("no view " + name);
    }

    private static View find(View view, String name, int id) {
        if (!view.isShown()) {
            return null;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View found = find(group.getChildAt(i), name, id);
                if (found != null) {
                    return found;
                }
            }
        }
        return id != 0 && view.getId() == id || view instanceof TextView && name.contentEquals(((TextView) view).getText()) ? view : null;
    }

    /** Typing into the text field of that id: its window and the field get the focus first. */
    public static TextView type(String name, String text) {
        TextView field = (TextView) find(name);
        ((ShadowViewRootImpl) Shadow.extract(field.getViewRootImpl())).callWindowFocusChanged(true);
        field.requestFocus();
        field.setText(text);
        return field;
    }

    /** A finger's tap: at a point given as fractions of the view's size, else a click (a list row's item click). */
    public static void tap(View view, float[] at) {
        if (at != null) {
            long now = SystemClock.uptimeMillis();
            float x = at[0] * view.getWidth();
            float y = at[1] * view.getHeight();
            view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
            view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
            return;
        }
        for (View row = view; row.getParent() instanceof View; row = (View) row.getParent()) {
            if (row.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) row.getParent();
                int position = list.getPositionForView(row);
                list.performItemClick(row, position, list.getItemIdAtPosition(position));
                return;
            }
        }
        view.performClick();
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
