/*
 * Robolectric tests that drive the uexInfoCenter plugin through host.call, as page script would,
 * then check the JavaScript callback strings the browser view records and the views the plugin
 * places in the window. Most tests begin with open(), which starts the example host, opens a panel
 * for op1 and adds CARDS. Every call waits with Example.waitFor(0) so that posted work and layout
 * finish before any assertion. Taps and drags go through Example at window coordinates taken from
 * view centres. Some tests close the panel or start a fresh host to check what the plugin's store
 * keeps.
 */
package org.sytavik.wbpalmstar.plugin.uexinfocenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.sytavik.wbpalmstar.engine.EBrowserActivity;
import org.sytavik.wbpalmstar.engine.universalex.EUExUtil;
import org.sytavik.wbpalmstar.example.Example;
import org.sytavik.wbpalmstar.plugin.uexinfocenter.model.Card;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // the window is shown, so flippers flip as on a device
public class EUExInfoCenterTest {

    /**
     * %1$s is the callback name, used twice: once to test that the page defines it and once to
     * call it. %2$s is the argument list.
     */
    private static final String CB = "javascript:if(uexInfoCenter.%1$s){uexInfoCenter.%1$s(%2$s);}";
    /** Three small cards of type x and a large one of type y. */
    private static final String CARDS = "[{\"id\":\"a\",\"appType\":\"x\",\"tabName\":\"A\"},{\"id\":\"b\",\"appType\":\"x\"},"
            + "{\"id\":\"c\",\"appType\":\"x\"},{\"id\":\"d\",\"appType\":\"y\",\"uiStyle\":2,\"wgtAppId\":\"w\",\"startPage\":\"p\"}]";

    /**
     * Every helper reads host, so a test must call open() or Example.start() before using any of
     * them.
     */
    private EBrowserActivity host;

    /** A panel of 320x400 at the page's top for op1, with a bar of 5 slots, holding CARDS. */
    private void open() throws Exception {
        host = Example.start();
        // The bar is asked for 5 slots here. The openShows test passes 3 and still gets 5.
        call("open", "0", "0", "320", "400", "op1", "1", "1", "5");
        call("add", CARDS, "op1");
        Example.waitFor(0);
    }

    private void call(String method, String... args) throws Exception {
        host.call("uexInfoCenter", method, args);
        // Waiting here lets the plugin's posted work and layout run, so the views and callbacks a
        // test reads are already up to date.
        Example.waitFor(0);
    }

    private String last() {
        List<String> callbacks = host.getBrowserView().getCallbacks();
        // This throws if nothing has been called back yet, because the index is then -1.
        return callbacks.get(callbacks.size() - 1);
    }

    /** A callback with string arguments, as jsString encodes them. */
    private static String cb(String name, String... args) {
        StringBuilder sb = new StringBuilder();
        for (String arg : args) {
            sb.append(sb.length() == 0 ? "'" : ", '").append(arg.replace(",", "\\u002c")).append("'");
        }
        return String.format(CB, name, sb);
    }

    private View find(String id) {
        return host.getWindow().getDecorView().findViewById(EUExUtil.getResIdID(id));
    }

    /** The view of card {@code id} in the panel, or null. */
    private View card(String id) {
        // The search starts at the panel's card container, so views of the same id found elsewhere
        // in the window are never returned.
        return card((ViewGroup) find("plugin_info_center_card_magnet"), id);
    }

    /**
     * This is a depth-first search in child order. It checks each child's Card tag before the
     * child's descendants, returns the first match, and returns null when no card has that id.
     */
    private static View card(ViewGroup group, String id) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child.getTag() instanceof Card && id.equals(((Card) child.getTag()).getId())) {
                return child;
            }
            View inner = child instanceof ViewGroup ? card((ViewGroup) child, id) : null;
            if (inner != null) {
                return inner;
            }
        }
        return null;
    }

    private static String text(View view, String id) {
        return ((TextView) view.findViewById(EUExUtil.getResIdID(id))).getText().toString();
    }

    private static float[] centre(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // getLocationInWindow gives the top-left corner, so half the size is added. A 100x40 view
        // at (10,20) gives (60,40).
        return new float[] {at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f};
    }

    private void tap(View view) {
        float[] at = centre(view);
        Example.tap(host, at[0], at[1]);
    }

    private void drag(View from, View to) {
        float[] a = centre(from);
        float[] b = centre(to);
        Example.drag(host, a[0], a[1], b[0], b[1]);
    }

    private View slot(int index) {
        // getChildAt counts only the children that are laid out, so index is a position on screen
        // within the grid.
        return ((GridView) find("plugin_info_center_card_shortcut_gridview")).getChildAt(index);
    }

    @Test
    public void openShowsThePanelAndItsBarAndSendsTheSoftToken() throws Exception {
        host = Example.start();
        call("open", "0", "0", "320", "400", "op1", "1", "1", "3");

        // No soft token is stored for this host, so the callback carries an empty string.
        assertEquals(cb("cbSoftToken", ""), last());
        assertTrue(find("plugin_info_center_card_magnet").isShown());
        assertEquals(5, ((GridView) find("plugin_info_center_card_shortcut_gridview")).getCount());
        // Opening creates the card database under external storage, in infoCenter/card.db.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "infoCenter/card.db").isFile());
    }

    @Test
    public void addShowsTheCardsByTypeAndCallsBack() throws Exception {
        open();
        assertEquals(cb("cbAdd", "op1"), last());
        assertEquals("A", text(card("a"), "plugin_info_center_card_title"));
        assertTrue(card("d").isShown());
        // The three small x cards share one parent, while the large y card sits in a different
        // container.
        assertEquals(card("a").getParent(), card("c").getParent());
        assertNotEquals(card("a").getParent(), card("d").getParent());
    }

    @Test
    public void updateShowsTheNewContent() throws Exception {
        open();
        call("update", "b", "x", "{\"title\":\"News\",\"count\":3,\"content\":[\"one\",\"two\"]}", "op1");

        assertEquals("News", text(card("b"), "plugin_info_center_card_title"));
        assertEquals("3", text(card("b"), "plugin_info_center_card_notice"));
        // The content array is joined with a full-width semicolon.
        assertEquals("one；two", text(card("b"), "plugin_info_center_card_content"));
    }

    @Test
    public void deleteAppTabRemovesTheCardsAndCallsBackForEach() throws Exception {
        open();
        // Arguments are the id list, the type and the op id. One cbDelete is sent per id, in list
        // order, so the one for "a" is second to last.
        call("deleteAppTab", "[\"a\",\"c\"]", "x", "op1");

        assertNull(card("a"));
        assertNull(card("c"));
        List<String> callbacks = host.getBrowserView().getCallbacks();
        assertEquals(cb("cbDelete", "a", "", "x"), callbacks.get(callbacks.size() - 2));
        assertEquals(cb("cbDelete", "c", "", "x"), last());
        call("getCardsIDS", "op1");
        assertEquals(cb("cbGetCardsIDS", "d,b"), last());
    }

    @Test
    public void theBarTakesShortcutsAndChangesItsSlots() throws Exception {
        open();
        call("addShortcut", "3", "{\"id\":\"s1\",\"tabName\":\"S\"}", "op1");
        assertEquals(cb("cbShortcutCardChange", "s1"), last());
        // Ids are listed by slot, so s2 at slot 1 comes before s1 at slot 3, whatever order they
        // were added in.
        call("addShortcut", "1", "{\"id\":\"s2\"}", "op1");
        call("getShortcutCardsIDS", "op1");
        assertEquals(cb("cbGetShortcutCardsIDS", "s2,s1"), last());

        call("upDateShortCutNum", "op1", "7");
        assertEquals(7, ((GridView) find("plugin_info_center_card_shortcut_gridview")).getCount());
        call("clearShortcut", "op1");
        call("getShortcutCardsIDS", "op1");
        // An empty bar is reported as the string "null", not as an empty list.
        assertEquals(cb("cbGetShortcutCardsIDS", "null"), last());
    }

    @Test
    public void draggingTheLastShortcutOutReportsAnEmptyBar() throws Exception {
        open();
        call("addShortcut", "3", "{\"id\":\"s1\"}", "op1");
        float[] at = centre(slot(3));
        // Dragging 200 px upward moves the only shortcut out of the bar. The change callback then
        // carries an empty id.
        Example.drag(host, at[0], at[1], at[0], at[1] - 200);
        assertEquals(cb("cbShortcutCardChange", ""), last());
    }

    @Test
    public void cardIdsComeByTopThenLeftFromThePanelOrTheStore() throws Exception {
        host = Example.start();
        call("getCardsIDS", "op1");
        // Before any panel is opened and before anything is stored, the answer is "null".
        assertEquals(cb("cbGetCardsIDS", "null"), last());
        open();
        call("getCardsIDS", "op1");
        assertEquals(cb("cbGetCardsIDS", "a,d,b,c"), last());

        call("close", "op1");
        call("getCardsIDS", "op1");
        // After close the same order comes from the store, since the panel is gone.
        assertEquals(cb("cbGetCardsIDS", "a,d,b,c"), last());
    }

    @Test
    public void setDeleteButtonHiddenShowsAndHidesTheDeleteMarks() throws Exception {
        open();
        View mark = card("a").findViewById(EUExUtil.getResIdID("plugin_info_center_app_delete_button"));
        call("setDeleteButtonHidden", "0");
        assertEquals(cb("cbDeleButtonHidden", "0"), last());
        // "0" shows the marks and "1" hides them as INVISIBLE, so they keep their room in the
        // layout.
        assertEquals(View.VISIBLE, mark.getVisibility());
        call("setDeleteButtonHidden", "1");
        assertEquals(cb("cbDeleButtonHidden", "1"), last());
        assertEquals(View.INVISIBLE, mark.getVisibility());
    }

    @Test
    public void weatherIsShownAndSwitchedWithItsCallback() throws Exception {
        open();
        call("updateWeather", "{\"temperature\":\"21\",\"city\":\"Pudong\"}", "op1");
        View temperature = find("plugin_info_center_weather_temperature");
        assertEquals("21", ((TextView) temperature).getText().toString());
        assertTrue(temperature.isShown());

        call("weatherHidden", "1");
        assertEquals(cb("cbWeatherHidden", "1"), last());
        boolean shown = temperature.isShown();
        assertFalse(shown);
        call("weatherHidden", "0");
        assertEquals(cb("cbWeatherHidden", "0"), last());
        // Hiding gave false, so this requires the temperature to be shown again.
        assertNotEquals(shown, temperature.isShown());
    }

    @Test
    public void aPullRefreshesOnceUntilEndRefresh() throws Exception {
        open();
        View panel = find("plugin_info_center_card_refresh_root");
        int[] at = new int[2];
        panel.getLocationInWindow(at);
        // The pull starts 10 px in from the right edge and 100 px above the bottom, and moves down
        // 90 px, so it stays inside the panel.
        float x = at[0] + panel.getWidth() - 10;
        float y = at[1] + panel.getHeight() - 100;

        Example.drag(host, x, y, x, y + 90);
        // The refresh callback has no arguments, so it is written out rather than built by cb,
        // which always quotes.
        assertEquals("javascript:if(uexInfoCenter.cbRefresh){uexInfoCenter.cbRefresh();}", last());
        int count = host.getBrowserView().getCallbacks().size();
        Example.drag(host, x, y, x, y + 90);
        // A second pull while the first refresh is still open sends nothing.
        assertEquals(count, host.getBrowserView().getCallbacks().size());

        call("endRefresh");
        Example.drag(host, x, y, x, y + 90);
        // Once endRefresh is called, the next pull sends exactly one more callback.
        assertEquals(count + 1, host.getBrowserView().getCallbacks().size());
    }

    @Test
    public void openWapShowsThePageInTheBrowserScreen() throws Exception {
        host = Example.start();
        call("openWap", "http://127.0.0.1/a.html");
        // openWap starts an activity rather than showing a view. The test builds ShowWapActivity
        // from the recorded intent to check it.
        Intent intent = shadowOf(host).getNextStartedActivity();
        ShowWapActivity wap = Robolectric.buildActivity(ShowWapActivity.class, intent).setup().get();

        WebView web = (WebView) wap.findViewById(EUExUtil.getResIdID("plugin_info_center_wap_webview"));
        assertEquals("http://127.0.0.1/a.html", shadowOf(web).getLastLoadedUrl());
        wap.findViewById(EUExUtil.getResIdID("plugin_info_center_wap_close")).performClick();
        assertTrue(wap.isFinishing());
    }

    @Test
    public void closeTakesThePanelAwayAndLetsItOpenAgain() throws Exception {
        open();
        call("close", "op1");
        // Close removes the panel from the browser view entirely.
        assertEquals(0, host.getBrowserView().getChildCount());
        call("open", "0", "0", "320", "400", "op1", "1", "1", "5");
        assertTrue(card("d").isShown());
    }

    @Test
    public void appDataBaseCleanForgetsTheStoredCards() throws Exception {
        open();
        call("close", "op1");
        // The panel is closed first, so getCardsIDS can only read the store, which
        // appDataBaseClean has emptied.
        call("appDataBaseClean");
        call("getCardsIDS", "op1");
        assertEquals(cb("cbGetCardsIDS", "null"), last());
    }

    @Test
    public void tappingACardStartsItsWidgetAndAnEmptySlotCallsBack() throws Exception {
        open();
        tap(card("d"));
        // This is written out in full because the separators mix ',' and ', ', and the spacing
        // must match exactly. The arguments include d's wgtAppId w, its id, an empty key, type y
        // and startPage p.
        assertEquals(String.format(CB, "startWidget", "'w','d','','y', '','p', 'null'"), last());
        tap(slot(2));
        // A tap on an empty slot reports the slot index and the op id.
        assertEquals(cb("cbShortcutClick", "2", "op1"), last());

        call("addShortcut", "1", "{\"id\":\"s1\",\"wgtAppId\":\"w1\",\"wgtAppKey\":\"k1\"}", "op1");
        tap(slot(1));
        assertTrue(last().contains("startWidget('w1','s1','k1',"));
        call("close", "op1");
        // The shortcut still starts its widget after close and reopen, so shortcuts are kept
        // across a close.
        call("open", "0", "0", "320", "400", "op1", "1", "1", "5");
        tap(slot(1));
        assertTrue(last().contains("startWidget('w1','s1','k1',"));
    }

    @Test
    public void aTapStartsOnlyTheFlippersThatHoldPictures() throws Exception {
        open();
        // Card a gets an empty picture list, b gets one picture, and c gets none.
        call("update", "a", "x", "{\"imgs\":[]}", "op1");
        call("update", "b", "x", "{\"imgs\":[{\"src\":\"\"}]}", "op1");
        // Tapping one card (c) starts the flippers of the other cards too. Only b's flipper, which
        // holds a picture, is still running after a flip.
        tap(card("c"));
        Example.waitFor(4); // past a flip (3 s): an empty flipper's flip ends the run
        assertFalse(flipper("a").isFlipping() || flipper("c").isFlipping());
        assertTrue(flipper("b").isFlipping());
    }

    private ViewFlipper flipper(String id) {
        return (ViewFlipper) card(id).findViewById(EUExUtil.getResIdID("plugin_info_center_viewflipper"));
    }

    @Test
    public void aCardDroppedOnTheBarBecomesAShortcut() throws Exception {
        open();
        // Dropping card a on slot 4 makes it a shortcut.
        drag(card("a"), slot(4));

        assertEquals(cb("cbShortcutCardChange", "a"), last());
        // Delete mode is turned on at some point during the drag, so the check looks anywhere in
        // the list, not just at the last callback.
        assertTrue(host.getBrowserView().getCallbacks().contains(cb("cbDeleButtonHidden", "0")));
        assertEquals("A", text(slot(4), "plugin_info_center_title"));
        assertTrue(slot(4).findViewById(EUExUtil.getResIdID("plugin_info_center_content")).isShown());
    }

    @Test
    public void aDeleteMarkDeletesItsCardOnlyInDeleteMode() throws Exception {
        open();
        View mark = card("c").findViewById(EUExUtil.getResIdID("plugin_info_center_delete"));
        tap(mark);
        // Outside delete mode, tapping the mark leaves the card in place.
        assertTrue(card("c").isShown());

        call("setDeleteButtonHidden", "0");
        tap(mark);
        assertEquals(cb("cbDelete", "c", "", "x"), last());
        assertNull(card("c"));
    }

    @Test
    public void aMovedCardKeepsItsPlaceOnTheNextOpen() throws Exception {
        open();
        View a = card("a");
        float[] from = centre(a);
        // The card is dragged 230 px to the right, and its new left must be past 200.
        Example.drag(host, from[0], from[1], from[0] + 230, from[1]);
        int left = card("a").getLeft();
        assertTrue(left > 200);

        // A fresh host opens without add, so card a and its left position come from the store.
        host = Example.start();
        call("open", "0", "0", "320", "400", "op1", "1", "1", "5");
        assertEquals(left, card("a").getLeft());
    }
}
