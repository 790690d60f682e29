package org.sytavik.wbpalmstar.plugin.uexceairline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpServer;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.sytavik.stubserver.StubServer;
import org.sytavik.wbpalmstar.engine.EBrowserActivity;
import org.sytavik.wbpalmstar.example.Example;
import org.sytavik.wbpalmstar.plugin.uexceairline.entities.FlightObject;
import org.sytavik.wbpalmstar.plugin.uexceairline.utils.HttpUtils;

/** The airline jobs, run from the page's call through the host as the example runs them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EUExCEAirlineTest {

    private static final String MD = "http://mdmsys.airline.example:81/mobileSecureR2/md/";

    private HttpServer server;
    private EBrowserActivity host;
    private final Example example = new Example();

    @Before
    public void setUp() throws Exception {
        server = StubServer.start(0);
        System.setProperty(HttpUtils.SERVER_SETTING, "http://127.0.0.1:" + server.getAddress().getPort());
        host = Example.start();
    }

    @After
    public void tearDown() {
        System.clearProperty(HttpUtils.SERVER_SETTING);
        server.stop(0);
    }

    @Test
    public void openMapShowsTheFlightsNearTheFixAndTellsThePageTheChosenOne() throws Exception {
        FlightObject flight = new Gson().fromJson(HttpUtils.doGet(MD + "getFlightInfo.do?flightInfoId=1003"), FlightObject.class);
        step("uexCEAirline.openMap");
        step("location " + flight.data.getLatitude() + " " + flight.data.getLongtitude());
        step("wait 2");
        // the plane is drawn at the fix, in the map's middle, its nose along its heading
        double heading = Math.toRadians(flight.data.getDirection());
        step("tap mapview " + Math.round(8 * Math.sin(heading)) + " " + Math.round(-8 * Math.cos(heading)));
        step("wait 1");
        assertEquals("MU5301", text("tv_aircraft_num"));
        assertEquals("起飞", text("tv_show_status"));
        assertEquals("上海虹桥国际机场", text("tv_city_from"));
        assertEquals("广州白云国际机场", text("tv_city_to"));
        assertEquals(flight.data.getStdDepTime().substring(11, 16), text("tv_start_time"));

        View map = Example.find("mapview");
        int plain = pixel(map);
        step("tap btn_radar");
        step("wait 2");
        int radar = pixel(map);
        step("tap btn_cloud");
        step("wait 2");
        assertNotEquals(plain, radar);
        assertNotEquals(radar, pixel(map));

        step("tap img_info");
        assertEquals(1, count("uexCEAirline.getFlightNo(0,0,1003);"));
        assertEquals(null, example.top());

        step("uexCEAirline.openMap");
        step("tap btn_left_back");
        assertEquals(1, count("uexCEAirline.closeCode(0,0,0);"));
        assertEquals(null, example.top());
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
            n += js.contains(call) ? 1 : 0;
        }
        return n;
    }

    /** The map's colour a little up and left of its middle, where the weather pictures lie. */
    private static int pixel(View map) {
        Bitmap bitmap = Bitmap.createBitmap(map.getWidth(), map.getHeight(), Bitmap.Config.ARGB_8888);
        map.draw(new Canvas(bitmap));
        return bitmap.getPixel(map.getWidth() / 2 - 25, map.getHeight() / 2 - 25);
    }
}
