package org.sytavik.wbpalmstar.plugin.uexceairline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpServer;

import java.util.List;

import org.junit.Test;
import org.sytavik.stubserver.StubServer;
import org.sytavik.wbpalmstar.plugin.uexceairline.entities.BaseObject;
import org.sytavik.wbpalmstar.plugin.uexceairline.entities.FlightMapInfo;
import org.sytavik.wbpalmstar.plugin.uexceairline.utils.GeoHelper;
import org.sytavik.wbpalmstar.plugin.uexceairline.utils.HttpUtils;

/** The rules the flight map rests on: dead reckoning, and the flights the server gives for a place. */
public class AirlineDataTest {

    @Test
    public void nextPointIsSpeedTimesTimeAlongTheHeading() {
        LatLng start = new LatLng(30, 120);
        LatLng east = GeoHelper.destinationPoint(start, 90, 360, 1);
        assertEquals(100, AMapUtils.calculateLineDistance(start, east), 0.5);
        assertEquals(30, east.latitude, 1e-5);
        assertTrue(east.longitude > 120);

        LatLng north = GeoHelper.destinationPoint(start, 0, 900, 3600);
        assertEquals(120, north.longitude, 1e-9);
        assertEquals(30 + Math.toDegrees(900 / 6371.0), north.latitude, 1e-9);

        LatLng southWest = GeoHelper.destinationPoint(start, 225, 800, 60);
        assertTrue(southWest.latitude < 30 && southWest.longitude < 120);
        assertEquals(800 / 60.0 * 1000, AMapUtils.calculateLineDistance(start, southWest), 1);
    }

    @Test
    public void theMapsQueryGivesTheFlightsWithinItsDistanceOnly() throws Exception {
        HttpServer server = StubServer.start(0);
        System.setProperty(HttpUtils.SERVER_SETTING, "http://127.0.0.1:" + server.getAddress().getPort());
        try {
            LatLng shanghai = new LatLng(31.230393, 121.473704);
            List<FlightMapInfo> near = flights(500, shanghai);
            List<FlightMapInfo> all = flights(5000, shanghai);
            assertFalse(near.isEmpty());
            assertTrue(all.size() > near.size());
            for (FlightMapInfo f : all) {
                boolean within = AMapUtils.calculateLineDistance(shanghai, new LatLng(f.getLatitude(), f.getLongtitude())) <= 500000;
                boolean listed = false;
                for (FlightMapInfo n : near) {
                    listed |= n.getFlightInfoId() == f.getFlightInfoId();
                }
                assertEquals(f.getFlightNo(), within, listed);
            }
        } finally {
            System.clearProperty(HttpUtils.SERVER_SETTING);
            server.stop(0);
        }
    }

    /** getAllFlightInfo2.do as the map asks for it and reads it. */
    private static List<FlightMapInfo> flights(int distance, LatLng at) throws Exception {
        String json = HttpUtils.doGet("http://mdmsys.airline.example:81/mobileSecureR2/md/getAllFlightInfo2.do?distance="
                + distance + "&longitude=" + at.longitude + "&latitude=" + at.latitude);
        BaseObject<FlightMapInfo> answer = new Gson().fromJson(json, new TypeToken<BaseObject<FlightMapInfo>>() {
        }.getType());
        return answer.data;
    }
}
