/*
 * Tests uexDHCity, a city picker panel opened from the page. It loads a JSON city list from a file
 * or resource path and shows a search field, an expandable list grouped by letter and a letter
 * bar. A tapped city or suggestion is sent to the page as a cbSelected JSON. Each test opens the
 * panel on a Robolectric-started host and waits a fixed time for loading. Helpers then type into
 * the field, read the pinned header and read the last callback.
 */
package com.sytavik.dhcity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.ExpandableListView;
import android.widget.TextView;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.sytavik.wbpalmstar.engine.EBrowserActivity;
import org.sytavik.wbpalmstar.engine.universalex.EUExUtil;
import org.sytavik.wbpalmstar.example.Example;

/**
 * Runs with Robolectric's native graphics mode rather than its default graphics shadows.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class uexDHCityTest {

    /**
     * An absolute file URL to the city data in the app's assets, so the panel reads it as an
     * ordinary file.
     */
    private static final String DATA = "file://" + new File("src/main/assets/widget/wgtRes/dhcity.json").getAbsolutePath();
    /**
     * A selected city is reported with this prefix. It is followed by a JSON object of id, name
     * and code and `');}`.
     */
    private static final String SELECTED = "javascript:if(uexDHCity.cbSelected){uexDHCity.cbSelected(0,0,'";

    @Test
    public void openShowsThePanelAndATappedCityIsCalledBack() throws Exception {
        EBrowserActivity host = Example.start();
        // With only three arguments the browser window still has one child after 0.2 s, the same
        // count as after close at the end.
        host.call("uexDHCity", "open", new String[] {"0", "0", "320"});
        Example.waitFor(0.2);
        assertEquals(1, host.getBrowserView().getBrowserWindow().getChildCount());

        open(host, DATA);

        assertEquals("城市或拼音", ((AutoCompleteTextView) Example.find(FIELD)).getHint().toString());
        Example.find("热门"); // the top group, under the given title
        Example.tap(Example.find("北京"));
        // The callback carries the tapped city's id, its name and its pinyin code.
        assertEquals(SELECTED + "{\"id\":\"1\",\"name\":\"北京\",\"code\":\"beijing\"}');}", last(host));
        host.call("uexDHCity", "close", new String[0]);
        Example.waitFor(0.2);
        assertEquals(1, host.getBrowserView().getBrowserWindow().getChildCount());
    }

    @Test
    public void typingSuggestsCitiesAndATappedSuggestionIsCalledBack() throws Exception {
        EBrowserActivity host = Example.start();
        open(host, "res://dhcity.json");

        assertEquals(3, type("sh"));
        Example.tap(Example.find("shenyang"));

        assertEquals(SELECTED + "{\"id\":\"23\",\"name\":\"沈阳\",\"code\":\"shenyang\"}');}", last(host));
    }

    @Test
    public void aLetterTapMovesToItsGroup() throws Exception {
        EBrowserActivity host = Example.start();
        open(host, DATA);

        View letters = Example.find("MyLetterListView01");
        // Picks the middle of slot 19 of 27 equal slots on the letter bar, less half the bar's
        // height. For a 540 px bar that is 540 × (19.5 / 27 − 0.5) = 120.
        Example.touch(letters, 0, letters.getHeight() * ((19 + 0.5f) / 27 - 0.5f));
        Example.waitFor(0.5);

        ExpandableListView list = (ExpandableListView) Example.find("expandableListView");
        // The first visible row must be a group header, and that group must be S.
        long top = list.getExpandableListPosition(list.getFirstVisiblePosition());
        assertEquals(ExpandableListView.PACKED_POSITION_TYPE_GROUP, ExpandableListView.getPackedPositionType(top));
        assertEquals("S", list.getExpandableListAdapter().getGroup(ExpandableListView.getPackedPositionGroup(top)));
    }

    @Test
    public void aSecondOpenPinsTheTopGroupAndDoesNotDuplicateSuggestions() throws Exception {
        EBrowserActivity host = Example.start();
        open(host, DATA);
        host.call("uexDHCity", "close", new String[0]);

        open(host, DATA);

        // After close and a second open, the header pinned at the top shows the title given for
        // the top group.
        assertEquals("热门", header());

        // Still 3 suggestions, not 6. Opening twice doesn't add the cities twice.
        assertEquals(3, type("sh"));
    }

    @Test
    public void fourArgumentsShowAnEmptyPanelAndACloseDuringLoadingIsSafe() throws Exception {
        EBrowserActivity host = Example.start();
        host.call("uexDHCity", "open", new String[] {"0", "0", "320", "410"});
        // With four arguments there is no data path, and the list ends up with no groups.
        Example.waitFor(1);
        assertEquals(0, ((ExpandableListView) Example.find("expandableListView")).getExpandableListAdapter().getGroupCount());

        // Closing right after an open with data, while that data may still be loading, must not
        // throw. The window ends back at one child.
        host.call("uexDHCity", "open", new String[] {"0", "0", "320", "410", DATA});
        host.call("uexDHCity", "close", new String[0]);
        Example.waitFor(1);
        assertEquals(1, host.getBrowserView().getBrowserWindow().getChildCount());
    }

    private static final String FIELD = "plug_in_DH_city_cancel_AutoCompleteTextView";

    private static void open(EBrowserActivity host, String path) throws Exception {
        // The arguments are x, y, width, height, the data path, the search hint, the title of the
        // top group and an eighth text.
        host.call("uexDHCity", "open", new String[] {"0", "0", "320", "410", path, "城市或拼音", "热门", "加载中"});
        // Loading is asynchronous. The fixed 1 s wait is what the tests rely on before reading the
        // list.
        Example.waitFor(1);
    }

    /** Types into the search field; the number of suggestions. */
    private static int type(String text) throws Exception {
        AutoCompleteTextView field = (AutoCompleteTextView) Example.type(FIELD, text);
        // Polls up to 50 × 0.1 s = 5 s for the suggestion popup, then returns its count even if it
        // never showed.
        for (int i = 0; i < 50 && !field.isPopupShowing(); i++) {
            Example.waitFor(0.1); // the filter runs on its own thread
        }
        return field.getAdapter().getCount();
    }

    /** The title in the pinned header, once the list has put one there. */
    private static String header() throws Exception {
        TextView title = null;
        // The header text is set some time after opening, so this retries up to 50 × 0.1 s = 5 s
        // until it is non-empty.
        for (int i = 0; i < 50 && (title == null || title.length() == 0); i++) {
            title = (TextView) ((ViewGroup) Example.find("topGroup")).getChildAt(0).findViewById(EUExUtil.getResIdID("textView"));
            Example.waitFor(0.1);
        }
        return title.getText().toString();
    }

    private static String last(EBrowserActivity host) {
        List<String> callbacks = host.getBrowserView().getCallbacks();
        return callbacks.get(callbacks.size() - 1);
    }
}
