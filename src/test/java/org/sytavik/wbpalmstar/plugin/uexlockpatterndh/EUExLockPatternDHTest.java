/*
 * Robolectric tests for the uexLockPatternDH plugin. The plugin shows its set and login screens as
 * a dialog in a window of its own, so find reads the content of the top window. draw turns pad
 * points 0 to 8 into window coordinates and passes them to Example.touch as one gesture of "x,y"
 * strings. call idles the main looper after each plugin call, and setPattern stores a pattern by
 * drawing it twice on the set screen. Callbacks are compared as raw strings, including the space
 * some callback names carry before the parenthesis.
 */
package org.sytavik.wbpalmstar.plugin.uexlockpatterndh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowDialog;
import org.sytavik.wbpalmstar.engine.EBrowserActivity;
import org.sytavik.wbpalmstar.engine.universalex.EUExUtil;
import org.sytavik.wbpalmstar.example.Example;

@RunWith(RobolectricTestRunner.class)
public class EUExLockPatternDHTest {

    private static final String CB = "javascript:if(uexLockPatternDH.";
    /**
     * PLACE holds x, y, width and height, passed to init and lock.
     */
    private static final String[] PLACE = {"0", "0", "320", "470"};

    private EBrowserActivity host;

    @Before
    public void setUp() throws Exception {
        host = Example.start();
    }

    @Test
    public void initStoresThePatternOnceItIsConfirmed() {
        call("init", "4", "3", PLACE[0], PLACE[1], PLACE[2], PLACE[3]);
        draw("set", 0, 1, 2);
        draw("set", 0, 1, 2, 5);
        draw("set", 0, 1, 2, 4);
        draw("set", 0, 4, 8, 5);
        // Four draws, none a repeat of the one before, produce no callback.
        assertTrue(host.getBrowserView().getCallbacks().isEmpty());

        draw("set", 0, 4, 8, 5);
        assertEquals(CB + "cbLoginSuccess){uexLockPatternDH.cbLoginSuccess(0,0,'1');}", last());
        assertEquals(1, host.getBrowserView().getCallbacks().size());
    }

    @Test
    public void lockAnswersTheRightPatternForgotAndOtherLogin() {
        setPattern(0, 1, 2, 5, 8);
        call("lock", PLACE);
        draw("login", 0, 1, 2, 5, 8);
        assertEquals(CB + "cbLoginSuccess){uexLockPatternDH.cbLoginSuccess(0,0,'0');}", last());
        tap("plugin_uexlockpattern_login_forget");
        // The space in "cbForgetPassword (" belongs to the expected string.
        assertEquals(CB + "cbForgetPassword ){uexLockPatternDH.cbForgetPassword (0,0,'');}", last());
        tap("plugin_uexlockpattern_login_other");
        assertEquals(CB + "cbUseOther){uexLockPatternDH.cbUseOther(0,0,'');}", last());

        call("close");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void eachWrongPatternCountsAgainstTheMaximum() {
        setPattern(0, 1, 2, 5, 8);
        call("lock", PLACE);
        // Each wrong pattern lowers the count in cbLoginFail, from 2 down to 0.
        for (String left : new String[] {"2", "1", "0"}) {
            draw("login", 6, 7, 8);
            assertEquals(CB + "cbLoginFail ){uexLockPatternDH.cbLoginFail (0,0,'" + left + "');}", last());
        }
    }

    @Test
    public void setKeepsTheTextEncryptedAndGetGivesItBack() {
        call("get");
        assertEquals(CB + "cbGet){uexLockPatternDH.cbGet(0,0,null);}", last());

        call("set", "a secret");
        // The text is kept in preferences named after the plugin class, and must not appear there
        // as plain text.
        String stored = host.getSharedPreferences(EUExLockPatternDH.class.getName(), 0)
                .getString("com.way.locus.setPasswordData", null);
        assertNotNull(stored);
        assertFalse(stored.contains("secret"));
        call("get");
        assertEquals(CB + "cbGet){uexLockPatternDH.cbGet(0,0,'a secret');}", last());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.LEGACY)
    public void isOrShowLocusHidesOrShowsTheDrawnTrack() {
        setPattern(0, 1, 2, 5, 8);
        call("lock", PLACE);
        call("isOrShowLocus", "0");
        draw("login", 0, 1, 2);
        // With the track off, the three points draw no lines.
        assertEquals(0, linesDrawn(pad("login")));

        call("isOrShowLocus", "1");
        // Turning the track on redraws the same pad with 2 lines for 3 points, without drawing the
        // pattern again.
        assertEquals(2, linesDrawn(pad("login")));
    }

    @Test
    public void clearForgetsThePattern() {
        setPattern(0, 1, 2, 5, 8);
        call("close");
        call("clear");
        call("lock", PLACE);
        // With the pattern cleared, lock puts up no showing screen.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void homeReopensTheUnlockScreenWhenCloseGestureIsOn() {
        setPattern(0, 1, 2, 5, 8);
        call("close");
        call("closeGesture", "1");
        // The plugin reacts to this broadcast, which is sent when system dialogs close, by
        // reopening the unlock screen while closeGesture is 1.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        int callbacks = host.getBrowserView().getCallbacks().size();
        draw("login", 0, 1, 2, 5, 8);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // The right pattern dismisses the reopened screen without sending any callback.
        assertEquals(callbacks, host.getBrowserView().getCallbacks().size());
    }

    @Test
    public void closeBeforeAnyScreenDoesNothing() {
        call("close");
        assertTrue(host.getBrowserView().getCallbacks().isEmpty());
    }

    private void call(String method, String... args) {
        host.call("uexLockPatternDH", method, args);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void setPattern(int... points) {
        call("init", "4", "3", PLACE[0], PLACE[1], PLACE[2], PLACE[3]);
        draw("set", points);
        draw("set", points);
    }

    private String last() {
        List<String> callbacks = host.getBrowserView().getCallbacks();
        return callbacks.get(callbacks.size() - 1);
    }

    /** The view of that id on the lock screen, which sits in the top window (the dialog) as a window of its own. */
    private static View find(String id) {
        List<View> roots = WindowManagerGlobal.getInstance().getWindowViews();
        // The last root view is the dialog's, and child 0 of its content is the screen layout.
        ViewGroup content = (ViewGroup) roots.get(roots.size() - 1).findViewById(android.R.id.content);
        return content.getChildAt(0).findViewById(EUExUtil.getResIdID(id));
    }

    private static View pad(String screen) {
        return find("plugin_uexlockpattern_" + screen + "_pad");
    }

    /** The finger through the pad's points (0..8, row by row) of the screen on show. */
    private static void draw(String screen, int... points) {
        View pad = pad(screen);
        int[] at = new int[2];
        pad.getLocationInWindow(at);
        // The cell is a third of the shorter side, and the 3x3 grid is centred on the pad. For a
        // 300x450 pad at (10,20), the cell is 100 and the y offset is 75. Point 5 (column 2, row
        // 1) then lands at (260,245).
        float cell = Math.min(pad.getWidth(), pad.getHeight()) / 3f;
        String[] xy = new String[points.length];
        for (int i = 0; i < points.length; i++) {
            xy[i] = (at[0] + (pad.getWidth() - 3 * cell) / 2 + cell * (points[i] % 3 + 0.5f)) + ","
                    + (at[1] + (pad.getHeight() - 3 * cell) / 2 + cell * (points[i] / 3 + 0.5f));
        }
        Example.touch(xy);
    }

    private static void tap(String id) {
        View view = find(id);
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // Integer division puts the tap on the whole pixel nearest the centre, rounding down.
        Example.touch((at[0] + view.getWidth() / 2) + "," + (at[1] + view.getHeight() / 2));
    }

    private static int linesDrawn(View view) {
        // The view draws into a throwaway bitmap so that ShadowCanvas can count the lines drawn.
        Canvas canvas = new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888));
        view.draw(canvas);
        ShadowCanvas shadow = shadowOf(canvas);
        return shadow.getLinePaintHistoryCount();
    }
}
