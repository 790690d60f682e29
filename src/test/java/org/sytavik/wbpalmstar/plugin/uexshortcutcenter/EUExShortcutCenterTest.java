/*
 * Robolectric tests for uexShortcutCenter, a strip of shortcut slots placed in the page. open
 * starts a fresh host each time and opens the strip for op1, so a later open shows what the plugin
 * stored earlier. Unlike the info center tests, call does not wait, so tests call Example.waitFor
 * where layout or loading must finish. Slots are read as GridView children, and taps and drags use
 * slot centres in the window.
 */
package org.sytavik.wbpalmstar.plugin.uexshortcutcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.sytavik.wbpalmstar.engine.EBrowserActivity;
import org.sytavik.wbpalmstar.engine.universalex.EUExUtil;
import org.sytavik.wbpalmstar.example.Example;

@RunWith(RobolectricTestRunner.class)
public class EUExShortcutCenterTest {

    private static final String CB = "javascript:if(uexShortcutCenter.%1$s){uexShortcutCenter.%1$s(%2$s);}";

    private EBrowserActivity host;

    /** Opens a strip of {@code count} slots for op1 in the page and lays it out. */
    private void open(String popName, int count) throws Exception {
        host = Example.start();
        call("open", "0", "100", "320", "80", "op1", popName, String.valueOf(count));
        Example.waitFor(0.1);
    }

    private void call(String method, String... args) {
        host.call("uexShortcutCenter", method, args);
    }

    /** Adds card {@code id} at slot {@code index} and lets the strip lay out. */
    private void add(int index, String id, String extra) throws Exception {
        // extra is placed inside the JSON object, so it must start with a comma. Each title is "T"
        // followed by the id.
        call("addShortcut", String.valueOf(index), "{\"id\":\"" + id + "\",\"tabName\":\"T" + id + "\"" + extra + "}", "op1");
        Example.waitFor(0);
    }

    private String last() {
        List<String> callbacks = host.getBrowserView().getCallbacks();
        return callbacks.get(callbacks.size() - 1);
    }

    /**
     * Asks for the id list and returns that answer, which is the newest callback.
     */
    private String ids() {
        call("getShortcutCardsIDS", "op1");
        return last();
    }

    private static String ids(String list) {
        return String.format(CB, "cbGetShortcutCardsIDS", "'" + list + "'");
    }

    private GridView grid() {
        return (GridView) host.getWindow().getDecorView().findViewById(EUExUtil.getResIdID("plugin_shortcut_center_gridview"));
    }

    private View cell(int index, String name) {
        return grid().getChildAt(index).findViewById(EUExUtil.getResIdID(name));
    }

    /** Where slot {@code index} is in the window: its centre, x then y. */
    private float[] slot(int index) {
        View cell = grid().getChildAt(index);
        int[] at = new int[2];
        cell.getLocationInWindow(at);
        return new float[] {at[0] + cell.getWidth() / 2f, at[1] + cell.getHeight() / 2f};
    }

    private void drag(int from, int to) {
        float[] a = slot(from);
        float[] b = slot(to);
        Example.drag(host, a[0], a[1], b[0], b[1]);
    }

    @Test
    public void openPlacesTheStripInThePageAndSendsTheSoftToken() throws Exception {
        // The token is stored in the "app" preferences before open starts the host the test uses.
        Example.start().getSharedPreferences("app", Context.MODE_PRIVATE).edit().putString("softToken", "tk1").commit();
        open("0", 3);

        assertEquals(String.format(CB, "cbSoftToken", "'tk1'"), last());
        View strip = host.getBrowserView().getChildAt(0);
        assertEquals(100, strip.getTop());
        assertEquals(80, strip.getHeight());
        // Three slots were asked for, but five are shown.
        assertEquals(5, grid().getCount());
        assertTrue(grid().getChildAt(0).isShown());
    }

    @Test
    public void addShortcutFillsTheSlotAndCallsBackIndexAndOpIdOnce() throws Exception {
        open("0", 5);
        add(2, "c1", "");
        assertEquals(String.format(CB, "cbAddShortcut", "'2', 'op1'"), last());
        assertEquals("Tc1", ((TextView) cell(2, "plugin_shortcut_center_title")).getText().toString());

        add(4, "c1", "");
        add(7, "c2", "");
        // Adding c1 again at slot 4, or c2 at slot 7 of 5, sends no new cbAddShortcut and leaves
        // the list as c1 alone.
        assertEquals(String.format(CB, "cbAddShortcut", "'2', 'op1'"), last());
        assertEquals(ids("c1"), ids());
    }

    @Test
    public void updateChangesTitleBadgeAndIcon() throws Exception {
        File icon = new File(RuntimeEnvironment.getApplication().getCacheDir(), "icon.png");
        Bitmap bitmap = Bitmap.createBitmap(12, 12, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(icon)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        open("0", 5);
        add(1, "c1", "");

        call("update", "c1", "{\"title\":\"New\",\"count\":4,\"icon\":\"file://" + icon + "\"}", "op1");
        Example.waitFor(1);

        assertEquals("New", ((TextView) cell(1, "plugin_shortcut_center_title")).getText().toString());
        TextView badge = (TextView) cell(1, "plugin_shortcut_center_notice");
        assertEquals("4", badge.getText().toString());
        assertEquals(View.VISIBLE, badge.getVisibility());
        BitmapDrawable shown = (BitmapDrawable) ((ImageView) cell(1, "plugin_shortcut_center_icon")).getDrawable();
        assertEquals(12, shown.getBitmap().getWidth());
    }

    @Test
    public void deleteAndClearEmptyTheSlots() throws Exception {
        open("0", 6);
        add(0, "c1", "");
        add(3, "c2", "");
        add(5, "c3", "");

        // Here the op id comes before the card id, the reverse of addShortcut's order.
        call("deleteShortcut", "op1", "c2");
        assertEquals(String.format(CB, "cbDeleteShortcut", "'c2'"), last());
        assertEquals(ids("c1,c3"), ids());
        Example.waitFor(0);
        // An emptied slot shows its default view again.
        assertEquals(View.VISIBLE, cell(3, "plugin_shortcut_center_default").getVisibility());

        call("clearShortcut", "op1");
        assertEquals(ids("null"), ids());
        open("0", 6);
        // Clearing also empties the store, so a fresh open still lists nothing.
        assertEquals(ids("null"), ids());
    }

    @Test
    public void updateShortcutNumChangesTheSlotCountWithinFiveToThirty() throws Exception {
        open("0", 5);
        call("updateShortcutNum", "op1", "8");
        assertEquals(8, grid().getCount());
        call("updateShortcutNum", "op1", "40");
        // 40 is held down to 30.
        assertEquals(30, grid().getCount());
    }

    @Test
    public void getShortcutCardsIdsListsBySlotFromTheStripOrTheStore() throws Exception {
        open("0", 6);
        assertEquals(ids("null"), ids());
        add(4, "a", "");
        add(1, "b", "");
        add(2, "c", "");
        assertEquals(ids("b,c,a"), ids());

        host = Example.start();
        // With no strip open in this host, the answer comes from the store in the three-argument
        // form, with its commas not escaped.
        assertEquals("javascript:if(uexShortcutCenter.cbGetShortcutCardsIDS){uexShortcutCenter.cbGetShortcutCardsIDS(0,0,'b,c,a');}", ids());
    }

    @Test
    public void closeTakesTheStripOutOfThePage() throws Exception {
        open("0", 5);
        call("close", "op1");
        assertEquals(0, host.getBrowserView().getChildCount());
    }

    @Test
    public void withAPopNameCallbacksGoToTheNamedWindow() throws Exception {
        host = Example.start();
        call("setWinName", "pop1");
        open("pop1", 5);
        add(0, "c1", "");

        assertEquals("pop1", ((EUExShortcutCenter) host.plugin("uexShortcutCenter")).getWinName());
        // With a pop name, cbAddShortcut uses the three-argument form, with the index and the op
        // id in one string.
        assertEquals("javascript:if(uexShortcutCenter.cbAddShortcut){uexShortcutCenter.cbAddShortcut(0,0,'0,op1');}", last());
        assertTrue(grid().isShown());
    }

    @Test
    public void tappingACardStartsItsWidgetAndAnEmptySlotCallsBack() throws Exception {
        open("0", 5);
        add(0, "c1", ",\"appType\":\"work\",\"pkgUrl\":\"http://h/p.zip\",\"wgtAppId\":\"w1\",\"wgtAppKey\":\"k1\"");

        float[] at = slot(0);
        Example.tap(host, at[0], at[1]);
        // The arguments run wgtAppId, id, wgtAppKey, appType and pkgUrl, with mixed separators
        // that must match exactly.
        assertEquals(String.format(CB, "startWidget", "'w1','c1','k1','work', 'http://h/p.zip','null', 'null'"), last());

        at = slot(3);
        Example.tap(host, at[0], at[1]);
        assertEquals(String.format(CB, "cbShortcutClick", "'3', 'op1'"), last());

        call("close", "op1");
        call("open", "0", "100", "320", "80", "op1", "0", "5");
        Example.waitFor(0.1);
        at = slot(0);
        Example.tap(host, at[0], at[1]);
        assertTrue(last().contains("startWidget('w1','c1','k1','work', 'http://h/p.zip',"));
    }

    @Test
    public void aMoveAndASwapAreKeptForTheNextOpen() throws Exception {
        open("0", 5);
        add(0, "a", "");
        add(1, "b", "");
        add(2, "f", ",\"fixed\":1");

        drag(0, 3);
        // Slots start as a=0, b=1, f=2. Moving a to empty slot 3 lists b,f,a.
        assertEquals(ids("b,f,a"), ids());
        drag(3, 1);
        // Dropping a on b's slot swaps them, giving a at 1 and b at 3.
        assertEquals(ids("a,f,b"), ids());
        drag(1, 2);
        drag(2, 0);
        // f is fixed, so a drop onto it and a drag from it both leave the order unchanged.
        assertEquals(ids("a,f,b"), ids());

        open("0", 5);
        assertEquals(ids("a,f,b"), ids());
        // After a reopen, slot 1 still holds a.
        assertEquals("Ta", ((TextView) cell(1, "plugin_shortcut_center_title")).getText().toString());
    }

    @Test
    public void droppingACardOutsideTheStripRemovesIt() throws Exception {
        open("0", 5);
        add(1, "a", "");
        float[] at = slot(1);
        // Dragging 300 px down leaves the 80-px strip, which deletes the shortcut, and the store
        // forgets it too.
        Example.drag(host, at[0], at[1], at[0], at[1] + 300);

        assertEquals(String.format(CB, "cbDeleteShortcut", "'a'"), last());
        open("0", 5);
        assertEquals(ids("null"), ids());
    }
}
