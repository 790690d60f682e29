/*
 * Runs the airline plugin's screens end to end on Robolectric, with native graphics so map pixels
 * can be read. Each test starts a stub HTTP server on a free port, points HttpUtils at it through
 * a system property, starts the host activity, and then feeds script lines through step to the
 * shared Example. Results are read back from TextViews found by id name, from the JavaScript
 * callbacks the host recorded, from toasts, from the airline_dev log and from pixels drawn off the
 * map view. Checks that depend on timing go through within. tearDown undoes setUp in reverse
 * order.
 */
package org.sytavik.wbpalmstar.plugin.uexceairline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.MapView;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpServer;

import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.LocalTime;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.sytavik.stubserver.StubServer;
import org.sytavik.wbpalmstar.engine.EBrowserActivity;
import org.sytavik.wbpalmstar.example.Example;
import org.sytavik.wbpalmstar.plugin.uexceairline.activities.ECeaAirlineActivity;
import org.sytavik.wbpalmstar.plugin.uexceairline.activities.ECeaCenterAirlineActivity;
import org.sytavik.wbpalmstar.plugin.uexceairline.activities.ECeaThreeDActivity;
import org.sytavik.wbpalmstar.plugin.uexceairline.entities.CityResult;
import org.sytavik.wbpalmstar.plugin.uexceairline.entities.FlightMapInfo;
import org.sytavik.wbpalmstar.plugin.uexceairline.entities.FlightObject;
import org.sytavik.wbpalmstar.plugin.uexceairline.utils.ActivityCollector;
import org.sytavik.wbpalmstar.plugin.uexceairline.utils.HttpUtils;

/** The airline jobs, run from the page's call through the host as the example runs them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EUExCEAirlineTest {

    /**
     * The test fetches flights from this base itself through HttpUtils.doGet, so it knows the
     * flight data the screens are given.
     */
    private static final String MD = "http://mdmsys.airline.example:81/mobileSecureR2/md/";

    private HttpServer server;
    private EBrowserActivity host;
    private final Example example = new Example();

    @Before
    public void setUp() throws Exception {
        server = StubServer.start(0);
        // The port is read back from the server's address, so the property matches wherever the
        // stub was bound.
        System.setProperty(HttpUtils.SERVER_SETTING, "http://127.0.0.1:" + server.getAddress().getPort());
        host = Example.start();
    }

    @After
    public void tearDown() throws Exception {
        // close the screens left open, as the info button does, so that their timers stop
        ActivityCollector.finishAll(new Intent());
        // A zero wait gives the host a turn to handle the finished screens before the stub server
        // stops.
        step("wait 0");
        System.clearProperty(HttpUtils.SERVER_SETTING);
        server.stop(0);
    }

    @Test
    public void openMapShowsTheFlightsNearTheFixAndTellsThePageTheChosenOne() throws Exception {
        // The helper returns the flight as the server gave it, so the checks below compare against
        // the same data the screen received.
        FlightObject flight = openMapAndTapFlight1003();
        assertEquals("MU5301", text("tv_aircraft_num"));
        assertEquals("起飞", text("tv_show_status"));
        assertEquals("上海虹桥国际机场", text("tv_city_from"));
        assertEquals("广州白云国际机场", text("tv_city_to"));
        // Only characters 11 to 15 of the stored departure time are compared, which is the part
        // the label is expected to show.
        assertEquals(flight.data.getStdDepTime().substring(11, 16), text("tv_start_time"));

        View map = Example.find("mapview");
        int plain = pixel(map);
        step("touch btn_radar");
        step("wait 2");
        // The boolean that within returns is ignored here and at the radar-to-cloud switch. The
        // assertNotEquals lines below confirm that each toggle really changed the sampled pixel.
        within(() -> pixel(map) != plain);
        int radar = pixel(map);
        step("touch btn_cloud");
        step("wait 2");
        within(() -> pixel(map) != radar);
        assertNotEquals(plain, radar);
        assertNotEquals(radar, pixel(map));

        step("touch img_info");
        // Tapping info should report flight 1003 to the page exactly once and leave no plugin
        // screen on top.
        assertEquals(1, count("uexCEAirline.getFlightNo(0,0,1003);"));
        assertEquals(null, example.top());

        step("uexCEAirline.openMap");
        step("touch btn_left_back");
        // Reopening the map and pressing back should report closeCode with zeros once and again
        // leave no plugin screen on top.
        assertEquals(1, count("uexCEAirline.closeCode(0,0,0);"));
        assertEquals(null, example.top());
    }

    @Test
    public void theSearchFormFindsFlightsByCityNumberOrTailAndShowsThemOnTheMap() throws Exception {
        openMapAndTapFlight1003();
        // This is the device's current day in the same form the request's flightDate carries.
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
        step("touch btn_icon_search");
        // Choosing the same airport at both ends first should trigger the first validation toast.
        // An arrival time earlier than the departure time should then trigger the second.
        pickCity("et_from_city", "上海虹桥国际机场(SHA)");
        pickCity("et_to_city", "上海虹桥国际机场(SHA)");
        step("touch btn_search");
        assertEquals("出发城市与到达城市不能相同", ShadowToast.getTextOfLatestToast());
        pickCity("et_to_city", "广州白云国际机场(CAN)");
        pickTime("et_start_time", "10:00");
        pickTime("et_arrived_time", "09:30");
        step("touch btn_search");
        assertEquals("到达时间不应该早于或者等于出发时间", ShadowToast.getTextOfLatestToast());
        // A window covering the whole day, 00:00 to 23:59, lets the city search find exactly
        // flight 1003.
        pickTime("et_start_time", "00:00");
        pickTime("et_arrived_time", "23:59");
        step("touch btn_search");
        assertSearchMapShows("com.android.action.SEARCH_BY_CITY", 1003);
        // The query must match in full and in order, including the distance of 2147483647, which
        // is Integer.MAX_VALUE.
        assertEquals("getAllFlightInfo2.do?longitude=121.3363037109375&latitude=31.197900772094727&arrivalAirport=CAN"
                + "&departureAirport=SHA&distance=2147483647&flightDate=" + today + "&fromTimeSegment=00:00&toTimeSegment=23:59",
                lastQuery());

        step("touch btn_icon_search");
        step("touch 按航班号");
        step("type et_input_airNum MU5101");
        step("touch btn_search");
        assertSearchMapShows("com.android.action.SEARCH_BY_FLIGHTNO", 1001);
        assertEquals("getAllFlightInfo2.do?flightNo=MU5101&flightDate=" + today, lastQuery());

        step("touch btn_icon_search");
        step("type et_input_airNum XX999");
        step("touch btn_search");
        // An unknown flight number should end in the no-flights toast, and within waits for the
        // reply to arrive.
        assertTrue(within(() -> "没有航班信息".equals(ShadowToast.getTextOfLatestToast())));

        step("touch 按机尾号");
        step("type edt_fleet_code B-7368");
        step("touch et_query_date3");
        step("touch 28");
        // The expected id puts 1008 in front of the two-digit year from substring(2, 4), the month
        // from substring(5, 7) and 28. That makes ten digits starting 1008, which stay below
        // 2147483647, so parseInt cannot overflow.
        step("touch btn_search");
        // the id of a flight on another day than today carries that day
        assertSearchMapShows("com.android.action.SEARCH_BY_TAILNO",
                Integer.parseInt("1008" + (today.endsWith("28") ? "" : today.substring(2, 4) + today.substring(5, 7) + "28")));
        // substring(0, 8) keeps the year, the month and the trailing dash, so the request asks for
        // day 28 of the current month.
        assertEquals("getAllFlightInfo2.do?tailNo=B-7368&flightDate=" + today.substring(0, 8) + "28", lastQuery());
    }

    @Test
    public void theCityPickerListsTheMapsAirportsFilteredByNameOrCodeAndJumpsByLetter() throws Exception {
        step("uexCEAirline.openMap");
        step("wait 2");
        step("touch btn_icon_search");
        step("touch et_from_city");
        ListView list = (ListView) Example.find("listView_city_show");
        // The picker should list the 16 airports the map loaded before any filter is typed.
        assertEquals(16, list.getCount());
        step("type et_input_search 上海");
        assertEquals("SHA PVG", codes(list));
        step("type et_input_search pek");
        // The lowercase query pek should still find PEK, so code matching ignores case.
        assertEquals("PEK", codes(list));
        // Clearing the filter restores the full list before the letter bar is used.
        step("type et_input_search ");
        View bar = Example.find("right_letter");
        // The y offset is taken from the bar's centre and aims at the middle of the seventh of 26
        // equal slots. (6.5 / 26 - 0.5) is -0.25, so on a bar 400 px tall the touch lands 100 px
        // above the centre.
        step("touch right_letter 0 " + Math.round((6.5 / 26 - 0.5) * bar.getHeight()));
        assertEquals("CAN", ((CityResult) list.getItemAtPosition(list.getFirstVisiblePosition())).getIataCode());
        step("touch 广州白云国际机场(CAN)");
        assertEquals("广州白云国际机场", text("et_from_city"));
    }

    @Test
    public void theCalendarReturnsTheTappedDayOfTheMonthShown() throws Exception {
        step("uexCEAirline.openMap");
        step("touch btn_icon_search");
        step("touch et_query_date1");
        Calendar next = Calendar.getInstance();
        // Setting day 1 before adding a month keeps the date from rolling past the next month. For
        // example, the 31st moved forward into a 30-day month would spill over.
        next.set(Calendar.DAY_OF_MONTH, 1);
        next.add(Calendar.MONTH, 1);
        step("touch >");
        step("touch 3");
        // After > moves the calendar to the next month, tapping 3 should give that month's year
        // and month followed by 03.
        assertEquals(new SimpleDateFormat("yyyy-MM-", Locale.US).format(next.getTime()) + "03", text("et_query_date1"));
    }

    @Test
    public void theSelectedPlanesLineFollowAnd3dScreensShowItAndCloseBackToTheMap() throws Exception {
        openMapAndTapFlight1003();
        step("touch img_line");
        step("wait 2");
        assertTrue(example.top() instanceof ECeaAirlineActivity);
        // The line screen should draw both of these colours on its map, while the centre screen is
        // only checked for the first.
        assertTrue(shows(Example.find("mapview"), Color.parseColor("#a11403")));
        assertTrue(shows(Example.find("mapview"), Color.parseColor("#21ac39")));
        aVolumeKeyLeavesTheScreenOpen();
        step("touch btn_close");
        assertTrue(example.top() instanceof ECEAirlineMainActivity);

        step("touch img_center");
        step("wait 2");
        assertTrue(example.top() instanceof ECeaCenterAirlineActivity);
        assertTrue(shows(Example.find("mapview"), Color.parseColor("#a11403")));
        aVolumeKeyLeavesTheScreenOpen();
        step("touch btn_close");
        assertTrue(example.top() instanceof ECEAirlineMainActivity);
        aVolumeKeyLeavesTheScreenOpen();

        step("touch img_threed");
        step("wait 2");
        assertTrue(example.top() instanceof ECeaThreeDActivity);
        assertEquals("MU5301", text("tv_aircraft_num"));
        assertEquals(30f, ((MapView) Example.find("mapview")).getMap().getCameraPosition().tilt, 0);
        step("touch btn_close");
        assertTrue(example.top() instanceof ECEAirlineMainActivity);

        // closed while its flight is on the way: the late answer sets no timer going on the gone screen
        byte[] flight = HttpUtils.doGet(MD + "getFlightInfo.do?flightInfoId=1003").getBytes(StandardCharsets.UTF_8);
        // A socket that accepts the connection but does not answer holds the 3D screen's flight
        // request open, so the screen can be closed before the reply arrives.
        try (ServerSocket held = new ServerSocket(0)) {
            // If no request ever arrives, accept gives up after ten seconds instead of hanging the
            // test.
            held.setSoTimeout(10000);
            System.setProperty(HttpUtils.SERVER_SETTING, "http://127.0.0.1:" + held.getLocalPort());
            step("touch img_threed");
            MapView map = (MapView) Example.find("mapview");
            try (Socket fetch = held.accept()) {
                Example.tap(Example.find("btn_close"));
                step("wait 0");
                // The bare HTTP/1.0 reply carries the real flight body with its length, written
                // only after the screen has been closed.
                fetch.getOutputStream().write(("HTTP/1.0 200 OK\r\nContent-Length: " + flight.length + "\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
                fetch.getOutputStream().write(flight);
            }
            step("wait 2");
            double latitude = map.getMap().getCameraPosition().target.latitude;
            step("wait 2");
            // Two readings of the camera taken two seconds apart must be equal, showing that
            // nothing kept moving the closed screen's map.
            assertEquals(latitude, map.getMap().getCameraPosition().target.latitude, 0);
        }
    }

    @Test
    public void theCityPickerWorksBeforeAnyCityIsStored() throws Exception {
        // Nothing is expected to listen on port 1, so every request fails and no city list is ever
        // stored.
        System.setProperty(HttpUtils.SERVER_SETTING, "http://127.0.0.1:1");
        step("uexCEAirline.openMap");
        step("wait 1");
        step("touch btn_icon_search");
        step("touch et_from_city");
        step("type et_input_search 上海");
        step("touch right_letter 0 0");
        // Filtering and jumping by letter on an empty list should leave it empty rather than fail.
        assertEquals(0, ((ListView) Example.find("listView_city_show")).getCount());
    }

    private void aVolumeKeyLeavesTheScreenOpen() {
        Activity screen = example.top();
        screen.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        assertFalse(screen.isFinishing());
    }

    /** Opens the map at flight 1003's place and taps it; the flight as the server gives it. */
    private FlightObject openMapAndTapFlight1003() throws Exception {
        // the flights start again from each hour: not across its turn, where the plane jumps back
        while (LocalTime.now().getMinute() == 59 && LocalTime.now().getSecond() >= 40) {
            Thread.sleep(500);
        }
        // The flight is fetched first so the device location can be placed at the flight's
        // coordinates.
        FlightObject flight = new Gson().fromJson(HttpUtils.doGet(MD + "getFlightInfo.do?flightInfoId=1003"), FlightObject.class);
        step("uexCEAirline.openMap");
        step("location " + flight.data.getLatitude() + " " + flight.data.getLongtitude());
        step("wait 2");
        assertTrue(shows(Example.find("mapview"), Color.parseColor("#f0a020")));
        // the own position, also at the fix: a corner of its dot, out of the plane's reach, is no plane
        step("touch mapview 15 15");
        // the plane is drawn at the fix, in the map's middle, its nose along its heading
        double heading = Math.toRadians(flight.data.getDirection());
        // The touch lands 8 px from the centre along the heading. A heading of 90 gives (8, 0), to
        // the right. A heading of 0 gives (0, -8), straight up.
        step("touch mapview " + Math.round(8 * Math.sin(heading)) + " " + Math.round(-8 * Math.cos(heading)));
        step("wait 1");
        within(() -> !text("tv_aircraft_num").isEmpty());
        return flight;
    }

    private void pickCity(String field, String row) throws Exception {
        step("touch " + field);
        // This keeps the three-letter code inside the closing parenthesis. For example, a row
        // ending in (SHA) is filtered by SHA.
        step("type et_input_search " + row.substring(row.length() - 4, row.length() - 1));
        step("touch " + row);
    }

    private void pickTime(String field, String time) throws Exception {
        step("touch " + field);
        step("time " + time);
    }

    /** The query of the form's last request, as the program logs it. */
    private static String lastQuery() {
        String query = null;
        // Each matching log entry overwrites the previous one, so the last request wins. The
        // result is null when nothing matched.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("airline_dev")) {
            if (item.msg.startsWith("url:http://flights.example:81/mobileSecureR2/md/")) {
                query = item.msg.substring("url:http://flights.example:81/mobileSecureR2/md/".length());
            }
        }
        return query;
    }

    /** The map on top is in that search mode and shows the flight found, and only it. */
    private void assertSearchMapShows(String action, int flightId) throws Exception {
        assertTrue(within(() -> example.top() instanceof ECEAirlineMainActivity && action.equals(example.top().getIntent().getAction())));
        assertTrue(shows(Example.find("mapview"), Color.parseColor("#f0a020")));
        assertEquals(1, example.top().getIntent().getIntExtra("result_size", 0));
        // The flight id comes from the serialized extra the search put on the map screen's intent.
        assertEquals(flightId, ((FlightMapInfo) example.top().getIntent().getSerializableExtra(" mFlightMapInfo")).getFlightInfoId());
    }

    private void step(String line) throws Exception {
        example.step(host, line);
    }

    private static String text(String name) {
        return ((TextView) Example.find(name)).getText().toString();
    }

    private int count(String call) {
        int n = 0;
        for (String js : host.getBrowserView().getCallbacks()) {
            // Each callback counts once if it contains the call, however many times the call
            // appears inside it.
            n += js.contains(call) ? 1 : 0;
        }
        return n;
    }

    /** Whether the map draws that colour anywhere, within the time that within gives. */
    private boolean shows(View map, int color) throws Exception {
        return within(() -> draws(map, color));
    }

    /** Waits as the script does until that holds, ten seconds at most, as a slow machine may need more than a script's wait. */
    private boolean within(BooleanSupplier holds) throws Exception {
        // At most 100 waits of 0.1 s, which is ten seconds. The condition is checked once more at
        // the end, so a last-moment success still counts.
        for (int i = 0; i < 100 && !holds.getAsBoolean(); i++) {
            step("wait 0.1");
        }
        return holds.getAsBoolean();
    }

    private static boolean draws(View map, int color) {
        // The whole view is drawn into a bitmap and every pixel is compared with the colour
        // exactly, alpha included.
        Bitmap bitmap = Bitmap.createBitmap(map.getWidth(), map.getHeight(), Bitmap.Config.ARGB_8888);
        map.draw(new Canvas(bitmap));
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        for (int pixel : pixels) {
            if (pixel == color) {
                return true;
            }
        }
        return false;
    }

    private static String codes(ListView list) {
        StringBuilder codes = new StringBuilder();
        for (int i = 0; i < list.getCount(); i++) {
            codes.append(i > 0 ? " " : "").append(((CityResult) list.getItemAtPosition(i)).getIataCode());
        }
        return codes.toString();
    }

    /** The map's colour a little up and left of its middle, where the weather pictures lie. */
    private static int pixel(View map) {
        Bitmap bitmap = Bitmap.createBitmap(map.getWidth(), map.getHeight(), Bitmap.Config.ARGB_8888);
        map.draw(new Canvas(bitmap));
        // Samples one point 25 px left of and 25 px above the map's centre.
        return bitmap.getPixel(map.getWidth() / 2 - 25, map.getHeight() / 2 - 25);
    }
}
