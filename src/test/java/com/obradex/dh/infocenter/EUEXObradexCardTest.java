/*
 * Robolectric tests for the uexObradexCard plug-in, run in a host started by Example. Page calls
 * go in through call(). Results are read back in two ways: from the callback scripts the browser
 * view records, parsed by last() and argument(), and by walking the view tree for resource ids by
 * name. Most tests build the same screen with openAppsScreen, and Example.waitFor gives the UI
 * thread time for layout and animations before assertions. There is no @Before, so each test
 * starts its own host.
 */
package com.obradex.dh.infocenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.obradex.dh.infocenter.view.HorProgressBar;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.sytavik.wbpalmstar.engine.EBrowserActivity;
import org.sytavik.wbpalmstar.example.Example;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EUEXObradexCardTest {

    /**
     * Block titles are the key by which addBlockView, addCards, getCards and updateCard choose a
     * block.
     */
    private static final String PINNED = "置顶应用";
    private static final String ALL = "全部应用";
    /**
     * %1$s is used twice; for example, String.format(CB, "onReloadFrame", "'162'") gives
     * "javascript: if(uexObradexCard.onReloadFrame){uexObradexCard.onReloadFrame('162');}".
     */
    private static final String CB = "javascript: if(uexObradexCard.%1$s){uexObradexCard.%1$s(%2$s);}";

    private EBrowserActivity host;

    // ---- the page's calls ----

    @Test
    public void openPlacesTheScreenOverThePage() throws Exception {
        host = Example.start();
        call("open", "{\"x\":5,\"y\":7,\"height\":300,\"type\":\"1\",\"opId\":\"1\",\"backgroundColor\":\"#FF0000\"}");
        Example.waitFor(0.1);

        // The screen is the browser view's first child, placed with absolute coordinates.
        View screen = host.getBrowserView().getChildAt(0);
        AbsoluteLayout.LayoutParams lp = (AbsoluteLayout.LayoutParams) screen.getLayoutParams();
        assertEquals(300, lp.height);
        assertEquals(5, lp.x);
        assertEquals(7, lp.y);
        assertEquals(300, screen.getHeight());
        // "#FF0000" parses to opaque red, which is Color.RED.
        assertEquals(Color.RED, ((android.graphics.drawable.ColorDrawable) screen.getBackground()).getColor());
    }

    @Test
    public void addBlockViewSetsUpThePinnedAndTheAllAppsBlocks() throws Exception {
        host = Example.start();
        call("open", "{\"x\":0,\"y\":0,\"height\":400,\"type\":\"1\",\"opId\":\"1\"}");
        call("addBlockView", block("1", PINNED, 2));
        call("addBlockView", block("1", ALL, 2));
        Example.waitFor(0.1);

        // Titles come back in the order the blocks were added.
        List<View> titles = views("plugin_infocenter_dh_my_id");
        assertEquals(PINNED, ((TextView) titles.get(0)).getText().toString());
        assertEquals(ALL, ((TextView) titles.get(1)).getText().toString());
        // The editor and tip exist once per screen, while each block has its own grid.
        assertEquals(1, views("plugin_infocenter_dh_editor_id").size());
        assertEquals(1, views("plugin_infocenter_dh_tip_id").size());
        assertEquals(2, views("plugin_infocenter_dh_gridview_id").size());
        // The progress strip is not shown yet, so all(), which ignores visibility, is used instead
        // of views().
        assertEquals(1, all("plugin_infocenter_dh_progress_id").size());
    }

    @Test
    public void addCardsShowsTilesWithBrightIconsForDownloadedOnesOnly() throws Exception {
        // Picasso is one instance for the whole JVM; an earlier test's one lost its threads.
        Field singleton = Picasso.class.getDeclaredField("singleton");
        singleton.setAccessible(true);
        singleton.set(null, null);
        openAppsScreen(2);
        List<View> icons = views("plugin_infocenter_dh_gridview_item_id_0");
        int placeholder = 0xFF4A7BD0;
        // Waits up to 50 times at 0.1 s until both of the first two icons no longer show the
        // placeholder colour at their centre.
        for (int i = 0; i < 50 && (centre(icons.get(0)) == placeholder || centre(icons.get(1)) == placeholder); i++) {
            Example.waitFor(0.1);
        }

        List<View> names = views("plugign_infocenter_dh_gridview_item_textview_id_0");
        // Seven names are the two pinned tiles and the five all-apps tiles.
        assertEquals(7, names.size());
        // Index 4 is a3, after pinned a1 and a2 and all-apps a1 and a2; its 7-character name is
        // cut to 5 characters plus "...".
        assertEquals("会议室预约系...", ((TextView) names.get(4)).getText().toString());
        // Icon 0 is pinned a1, the only downloaded tile, drawn from the red file; icon 1 is a2,
        // which is not downloaded.
        int bright = centre(icons.get(0));
        int grey = centre(icons.get(1));
        assertEquals(Integer.toHexString(bright), 0xFFE53935, bright);
        // A tile that is not downloaded is drawn translucent and grey, with equal red, green and
        // blue, even though its file is green.
        assertTrue(Integer.toHexString(grey), Color.alpha(grey) < 255);
        assertTrue(Color.red(grey) == Color.green(grey) && Color.green(grey) == Color.blue(grey));
    }

    @Test
    public void addCardsToAPinnedOnlyScreenReportsItsHeight() throws Exception {
        host = Example.start();
        call("open", "{\"x\":0,\"y\":0,\"height\":50,\"type\":\"0\",\"opId\":\"0\"}");
        call("addBlockView", block("0", PINNED, 2));
        // Five tiles at four per row take two rows, which gives the reported height.
        call("addCards", "0", PINNED, tiles("a1", "a2", "a3", "a4", "a5"));
        Example.waitFor(0.2);

        // two rows of a fifth of the 320 px screen, the 29 px title and 5 px
        assertEquals(String.format(CB, "onReloadFrame", "'162'"), last());
        // The reported height also resizes the screen, replacing the 50 px given to open.
        assertEquals(162, host.getBrowserView().getChildAt(0).getHeight());
        // A type "0" screen has no editor button.
        assertTrue(views("plugin_infocenter_dh_editor_id").isEmpty());
    }

    @Test
    public void updateCardReplacesInsertsAndDeletesATile() throws Exception {
        openAppsScreen(2);
        JSONObject renamed = new JSONObject(tile("a4", 0)).put("tilesname", "用车服务");
        // Traced by its results: mode "0" replaces the tile with the same id (a4 renamed), "1"
        // inserts a6 at the given index, and "2" deletes a5.
        call("updateCard", "1", ALL, "0", renamed.toString());
        call("updateCard", "1", ALL, "1", new JSONObject(tile("a6", 0)).put("index", "0").toString());
        call("updateCard", "1", ALL, "2", tile("a5", 0));
        Example.waitFor(0.2);

        assertEquals("[a6, a1, a2, a3, a4]", ids(ALL));
        assertEquals("用车服务", cards(ALL).getJSONObject(4).getString("tilesname"));
        // Minus 2 removes the pinned block's names, leaving the five all-apps tiles.
        assertEquals(5, views("plugign_infocenter_dh_gridview_item_textview_id_0").size() - 2);
    }

    @Test
    public void getCardsGivesBackEveryKeyOfATile() throws Exception {
        host = Example.start();
        call("open", "{\"x\":0,\"y\":0,\"height\":400,\"type\":\"1\",\"opId\":\"1\"}");
        call("addBlockView", block("1", ALL, 2));
        JSONObject in = new JSONObject();
        String[] keys = {"id", "appId", "userRole", "appCategory", "maxPatchVersion", "maxVersion", "patchPkgUrl",
                "pkgUrl", "badge", "badgeStyle", "downloadTime", "allIndex", "topIndex", "icon", "tilesname", "startPage"};
        for (String key : keys) {
            in.put(key, key + "-value");
        }
        // The given index "7" does not survive; getCards reports the tile's position, which is 1.
        in.put("download", 1).put("index", "7");
        call("addCards", "1", ALL, "[" + tile("a0", 0) + "," + in + "]");
        Example.waitFor(0.1);

        JSONObject out = cards(ALL).getJSONObject(1);
        for (String key : keys) {
            assertEquals(key + "-value", out.getString(key));
        }
        assertEquals(1, out.getInt("download"));
        assertEquals(1, out.getInt("index"));
        // 16 string keys plus download and index: nothing is added or lost.
        assertEquals(keys.length + 2, out.length());
    }

    @Test
    public void showTipsShowsTheTipForFourSeconds() throws Exception {
        openAppsScreen(2);
        call("showTips", "{\"opId\":\"1\",\"tip\":\"有2个应用可更新\"}");
        Example.waitFor(0.1);
        TextView tip = (TextView) views("plugin_infocenter_dh_tip_id").get(0);
        assertEquals("有2个应用可更新", tip.getText().toString());

        Example.waitFor(3);
        // Still shown at about 3.1 s and empty by about 4.6 s, which brackets the four-second
        // display.
        assertEquals("有2个应用可更新", tip.getText().toString());
        Example.waitFor(1.5);
        assertEquals("", tip.getText().toString());
    }

    @Test
    public void clearCardsEmptiesAPinnedOnlyScreen() throws Exception {
        host = Example.start();
        call("open", "{\"x\":0,\"y\":0,\"height\":50,\"type\":\"0\",\"opId\":\"0\"}");
        call("addBlockView", block("0", PINNED, 2));
        call("addCards", "0", PINNED, tiles("a1", "a2"));
        Example.waitFor(0.2);
        call("clearCards", "0");
        Example.waitFor(0.2);

        // This screen was opened with opId "0", so the lookup must pass it, not the default "1".
        assertEquals("[]", ids(PINNED, "0"));
        assertTrue(views("plugin_infocenter_dh_item_id").isEmpty());
    }

    @Test
    public void setProgressBrightensADownloadedTileAndMovesItToTheFront() throws Exception {
        openAppsScreen(2);
        call("setProgress", "{\"opId\":\"1\",\"id\":\"a4\",\"progress\":\"0\"}");
        // Progress 0 leaves the order unchanged.
        assertEquals("[a1, a2, a3, a4, a5]", ids(ALL));

        call("setProgress", "{\"opId\":\"1\",\"id\":\"a4\",\"progress\":\"1\"}");
        // Completion marks a4 downloaded and moves it right after the one downloaded tile, a1.
        assertEquals("[a1, a4, a2, a3, a5]", ids(ALL));
        assertEquals(1, cards(ALL).getJSONObject(1).getInt("download"));
        call("setProgress", "{\"opId\":\"1\",\"id\":\"a2\",\"progress\":\"100\"}");
        // Progress "100" also counts as done; a2 at pinned index 1 becomes downloaded there.
        assertEquals(1, cards(PINNED).getJSONObject(1).getInt("download"));
    }

    @Test
    public void showProgressSlidesTheStripInWithTextAndPercentageAndOutWhenDone() throws Exception {
        openAppsScreen(2);
        call("showProgress", "{\"opId\":\"1\",\"progressString\":\"37%\",\"progress\":\"0.37\",\"tip\":\"正在下载\"}");
        Example.waitFor(0.5);
        HorProgressBar bar = (HorProgressBar) views("plugin_infocenter_dh_progress_id").get(0);
        // A fraction of 0.37 is shown as 37.
        assertEquals(37, bar.getProgress());
        assertEquals("正在下载", bar.getTip());
        assertEquals("37%", bar.getProgressString());

        tapCancel();
        call("showProgress", "{\"opId\":\"1\",\"progressString\":\"100%\",\"progress\":\"1\",\"tip\":\"完成\"}");
        Example.waitFor(0.5);
        // At progress 1 the strip leaves the screen, and the cancel button's label is set back to
        // its first text.
        assertTrue(views("plugin_infocenter_dh_progress_id").isEmpty());
        assertEquals("取消", ((Button) all("plugin_infocenter_dh_cancel_id").get(0)).getText().toString());
    }

    @Test
    public void closeTakesTheScreenAway() throws Exception {
        openAppsScreen(2);
        // Counted before close, so the next check proves getCards adds no callback once the screen
        // is gone.
        int before = host.getBrowserView().getCallbacks().size();
        call("close", "1");
        Example.waitFor(0.1);

        assertEquals(0, host.getBrowserView().getChildCount());
        call("getCards", "1", PINNED);
        assertEquals(before, host.getBrowserView().getCallbacks().size());
    }

    // ---- the user ----

    @Test
    public void tappingATileReportsIt() throws Exception {
        openAppsScreen(2);
        // Item 3 is all-apps a2, after pinned a1, a2 and all-apps a1; the reported index, 1, is
        // its place within its own block.
        views("plugin_infocenter_dh_item_id").get(3).performClick();

        JSONObject card = new JSONObject(argument(last(), "onCardTap"));
        assertEquals("a2", card.getString("id"));
        assertEquals(1, card.getInt("index"));
    }

    @Test
    public void editAddsAnAllAppsTileToThePinnedBlock() throws Exception {
        openAppsScreen(2);
        edit();
        // edit mode: pinned a1 a2 show delete; all apps a1 a2 show added, a3 a4 a5 show add
        assertEquals(7, views("plugin_infocenter_dh_button_area_id").size());
        assertEquals(2, views("plugin_infocenter_dh_gridview_btton_id_0").size());
        assertEquals(3, views("plugin_infocenter_dh_gridview_btton_id_1").size());

        // Area 4 is all-apps a3.
        views("plugin_infocenter_dh_button_area_id").get(4).performClick();
        Example.waitFor(0.5);
        assertEquals(String.format(CB, "onAddCard", "'a3'"), last());
        assertEquals("[a1, a2, a3]", ids(PINNED));
        assertEquals(2, views("plugin_infocenter_dh_gridview_btton_id_1").size());
        assertEquals(3, views("plugin_infocenter_dh_gridview_btton_id_0").size());
    }

    @Test
    public void aFullPinnedBlockTakesNoMoreTiles() throws Exception {
        // One row gives a capacity of 1 * 4 - 1 = 3.
        openAppsScreen(1);
        edit();
        views("plugin_infocenter_dh_button_area_id").get(4).performClick();
        Example.waitFor(0.5);
        List<String> callbacks = host.getBrowserView().getCallbacks();
        int before = callbacks.size();

        // 3 pinned tiles fill one row (one place stays free); a4 is refused
        views("plugin_infocenter_dh_button_area_id").get(6).performClick();
        Example.waitFor(0.5);
        callbacks = host.getBrowserView().getCallbacks();
        assertEquals(String.format(CB, "onAddCard", "'a4'"), callbacks.get(before));
        // The add is still reported first, then the refusal, and the pinned list stays unchanged.
        assertEquals(String.format(CB, "onCardsFull", ""), callbacks.get(before + 1));
        assertEquals("[a1, a2, a3]", ids(PINNED));
    }

    @Test
    public void deletingAPinnedTileWaitsForItsAnimation() throws Exception {
        openAppsScreen(2);
        edit();
        int before = host.getBrowserView().getCallbacks().size();
        // Area 1 is pinned a2; right after the tap, no callback has been added yet.
        views("plugin_infocenter_dh_button_area_id").get(1).performClick();
        assertEquals(before, host.getBrowserView().getCallbacks().size());

        Example.waitFor(0.5);
        assertEquals(String.format(CB, "onDeleteCard", "'a2'"), last());
        assertEquals("[a1]", ids(PINNED));
        // a2 is no longer pinned, so its all-apps button changes group and this count rises from 3
        // to 4.
        assertEquals(4, views("plugin_infocenter_dh_gridview_btton_id_1").size());
    }

    @Test
    public void saveReportsThePinnedTilesAndTheirHeight() throws Exception {
        openAppsScreen(2);
        edit();
        views("plugin_infocenter_dh_button_area_id").get(4).performClick();
        Example.waitFor(0.5);
        views("plugin_infocenter_dh_save_id").get(0).performClick();
        Example.waitFor(0.2);

        List<String> callbacks = host.getBrowserView().getCallbacks();
        // onSaved comes second to last, followed by the height report.
        JSONArray saved = new JSONArray(argument(callbacks.get(callbacks.size() - 2), "onSaved"));
        assertEquals(3, saved.length());
        assertEquals("a3", saved.getJSONObject(2).getString("id"));
        // One row of three tiles: 64 + 29 + 5 = 98, using the same sizes as the two-row case of
        // 162.
        assertEquals(String.format(CB, "onReloadFrame", "'98'"), last());
        // Saving leaves edit mode: the button areas go and the editor button returns.
        assertTrue(views("plugin_infocenter_dh_button_area_id").isEmpty());
        assertEquals(1, views("plugin_infocenter_dh_editor_id").size());
    }

    @Test
    public void cancelThenContinueOnTheStrip() throws Exception {
        openAppsScreen(2);
        call("showProgress", "{\"opId\":\"1\",\"progressString\":\"5%\",\"progress\":\"0.05\",\"tip\":\"下载\"}");
        Example.waitFor(0.5);

        Button button = tapCancel();
        // The first tap reports '1' and relabels the button; the second reports '0' and restores
        // the label.
        assertEquals(String.format(CB, "cbCancelPressed", "'1'"), last());
        assertEquals("继续", button.getText().toString());
        tapCancel();
        assertEquals(String.format(CB, "cbCancelPressed", "'0'"), last());
        assertEquals("取消", button.getText().toString());
    }

    @Test
    public void addCardsWithAnEmptyListAddsNothing() throws Exception {
        openAppsScreen(2);
        call("addCards", "1", PINNED, "");
        Example.waitFor(0.1);
        call("getCards", "1", PINNED);
        // An empty string for the tile list leaves the block as it was.
        assertTrue(last(), last().contains("a1") && last().contains("a2"));
    }

    // ---- helpers ----

    /** A type "1" screen: pinned a1 a2 (capacity maxRowNum * 4 - 1), all apps a1..a5; a1 downloaded. */
    private void openAppsScreen(int maxRowNum) throws Exception {
        host = Example.start();
        // Type "1" with opId "1"; the other helpers assume this opId by default.
        call("open", "{\"x\":0,\"y\":0,\"height\":410,\"type\":\"1\",\"opId\":\"1\"}");
        call("addBlockView", block("1", PINNED, maxRowNum));
        call("addBlockView", block("1", ALL, maxRowNum));
        call("addCards", "1", PINNED, tiles("a1", "a2"));
        call("addCards", "1", ALL, tiles("a1", "a2", "a3", "a4", "a5"));
        // The longest wait in the setup, so that icon loads and layout settle.
        Example.waitFor(0.5);
    }

    private void edit() throws Exception {
        // Enters edit mode through the on-screen editor button, then waits for the buttons to
        // appear.
        views("plugin_infocenter_dh_editor_id").get(0).performClick();
        Example.waitFor(0.3);
    }

    /**
     * Returns the button, so callers can read its new label after the tap.
     */
    private Button tapCancel() throws Exception {
        Button button = (Button) views("plugin_infocenter_dh_cancel_id").get(0);
        button.performClick();
        return button;
    }

    /**
     * Every page call goes to the plug-in by its name through the host.
     */
    private void call(String method, String... args) {
        host.call("uexObradexCard", method, args);
    }

    /**
     * maxShowRowNum is always set equal to maxRowNum.
     */
    private static String block(String opId, String title, int maxRowNum) throws Exception {
        return new JSONObject().put("opId", opId).put("title", title).put("maxRowNum", maxRowNum)
                .put("maxShowRowNum", maxRowNum).toString();
    }

    private static String tile(String id, int download) throws Exception {
        // A file URI to the red image for downloaded tiles and to the green one otherwise, so icon
        // colours show the download state.
        String icon = new File(download == 1 ? "example/data/obradexcard_red.png" : "example/data/obradexcard_green.png")
                .toURI().toString();
        // Only a3 gets a long name, to exercise truncation; others are named from their id.
        String name = "a3".equals(id) ? "会议室预约系统" : "应用" + id;
        return new JSONObject().put("id", id).put("appId", "app-" + id).put("tilesname", name).put("icon", icon)
                .put("download", download).toString();
    }

    private static String tiles(String... ids) throws Exception {
        JSONArray array = new JSONArray();
        for (String id : ids) {
            // Only a1 is marked downloaded.
            array.put(new JSONObject(tile(id, "a1".equals(id) ? 1 : 0)));
        }
        return array.toString();
    }

    private JSONArray cards(String title) throws Exception {
        return cards(title, "1");
    }

    /**
     * Reads the result from the last callback, so getCards must record its cbGetCards script
     * before this returns.
     */
    private JSONArray cards(String title, String opId) throws Exception {
        call("getCards", opId, title);
        return new JSONArray(argument(last(), "cbGetCards"));
    }

    private String ids(String title) throws Exception {
        return ids(title, "1");
    }

    /**
     * Formats the ids with List.toString, for example "[a1, a2]", for direct string comparison.
     */
    private String ids(String title, String opId) throws Exception {
        JSONArray cards = cards(title, opId);
        List<String> ids = new ArrayList<String>();
        for (int i = 0; i < cards.length(); i++) {
            ids.add(cards.getJSONObject(i).getString("id"));
        }
        return ids.toString();
    }

    /**
     * Throws IndexOutOfBoundsException when no callback has been recorded.
     */
    private String last() {
        List<String> callbacks = host.getBrowserView().getCallbacks();
        return callbacks.get(callbacks.size() - 1);
    }

    /** The one argument of a callback script, unescaped. */
    private static String argument(String js, String name) {
        // Asserts the shape first, then strips the head and the 4-character "');}" tail; for
        // example, "...onAddCard('a3');}" yields a3.
        String head = "javascript: if(uexObradexCard." + name + "){uexObradexCard." + name + "('";
        assertTrue(js, js.startsWith(head) && js.endsWith("');}"));
        return js.substring(head.length(), js.length() - 4).replace("\\'", "'").replace("\\\\", "\\");
    }

    private static int centre(View imageView) {
        // Reads the middle pixel; the drawable must be a BitmapDrawable, or the cast throws.
        Bitmap bitmap = ((BitmapDrawable) ((ImageView) imageView).getDrawable()).getBitmap();
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    /** Views on show with that id name, in screen order. */
    private List<View> views(String name) {
        List<View> found = all(name);
        // Removes from the end, so earlier indices stay valid; isShown is false when the view or
        // any ancestor is hidden.
        for (int i = found.size() - 1; i >= 0; i--) {
            if (!found.get(i).isShown()) {
                found.remove(i);
            }
        }
        return found;
    }

    private List<View> all(String name) {
        List<View> found = new ArrayList<View>();
        // Resolves the id name in the host's package, so hidden and off-screen views are included.
        collect(host.getBrowserView(), host.getResources().getIdentifier(name, "id", host.getPackageName()), found);
        return found;
    }

    /**
     * Depth-first, parent before children, in child order; this gives the screen order that the
     * index-based tests depend on.
     */
    private static void collect(View view, int id, List<View> found) {
        if (view.getId() == id) {
            found.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), id, found);
            }
        }
    }
}
