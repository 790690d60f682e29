/*
 * Checks the geometry and data the flight map relies on, without any screen: GeoHelper's dead
 * reckoning, plus the flight lists and details the local stub answers on the map's two requests.
 * setUp starts the stub on a free port and puts its address in the HttpUtils setting, after which
 * the requests built on MD are answered by the stub. tearDown clears the setting and stops the
 * server. flights and flight parse the replies with Gson the way the map does.
 */
package org.sytavik.wbpalmstar.plugin.uexceairline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpServer;

import java.time.LocalDate;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.sytavik.stubserver.StubServer;
import org.sytavik.wbpalmstar.plugin.uexceairline.entities.BaseObject;
import org.sytavik.wbpalmstar.plugin.uexceairline.entities.FlightMapInfo;
import org.sytavik.wbpalmstar.plugin.uexceairline.entities.FlightObject;
import org.sytavik.wbpalmstar.plugin.uexceairline.entities.FlightStatusInfo;
import org.sytavik.wbpalmstar.plugin.uexceairline.utils.GeoHelper;
import org.sytavik.wbpalmstar.plugin.uexceairline.utils.HttpUtils;

/** The rules the flight map rests on: dead reckoning, and the flights the server gives for a place. */
public class AirlineDataTest {

    private static final String MD = "http://mdmsys.airline.example:81/mobileSecureR2/md/";

    private HttpServer server;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start(0);
        // A system property outlives the test, hence the clear in tearDown.
        System.setProperty(HttpUtils.SERVER_SETTING, "http://127.0.0.1:" + server.getAddress().getPort());
    }

    @After
    public void tearDown() {
        System.clearProperty(HttpUtils.SERVER_SETTING);
        server.stop(0);
    }

    @Test
    public void nextPointIsSpeedTimesTimeAlongTheHeading() {
        LatLng start = new LatLng(30, 120);
        // Bearing 90 at 360 for 1 must give 100 m, so speed is in km/h and time in seconds: 360
        // km/h × 1 s = 0.1 km.
        LatLng east = GeoHelper.destinationPoint(start, 90, 360, 1);
        assertEquals(100, AMapUtils.calculateLineDistance(start, east), 0.5);
        assertEquals(30, east.latitude, 1e-5);
        assertTrue(east.longitude > 120);

        // Due north at 900 km/h for 3600 s is 900 km; on a sphere of radius 6371 km that adds
        // 900/6371 rad, about 8.09°, of latitude and no longitude.
        LatLng north = GeoHelper.destinationPoint(start, 0, 900, 3600);
        assertEquals(120, north.longitude, 1e-9);
        assertEquals(30 + Math.toDegrees(900 / 6371.0), north.latitude, 1e-9);

        LatLng southWest = GeoHelper.destinationPoint(start, 225, 800, 60);
        assertTrue(southWest.latitude < 30 && southWest.longitude < 120);
        // 800 km/h for 60 s is 13.33 km, so the straight-line distance must be 13333 m within a
        // metre.
        assertEquals(800 / 60.0 * 1000, AMapUtils.calculateLineDistance(start, southWest), 1);
    }

    @Test
    public void theMapsQueryGivesTheFlightsWithinItsDistanceOnly() throws Exception {
        LatLng shanghai = new LatLng(31.230393, 121.473704);
        // distance is in kilometres: the loop below compares 500 with 500000 m.
        List<FlightMapInfo> near = flights("distance=500&longitude=" + shanghai.longitude + "&latitude=" + shanghai.latitude);
        List<FlightMapInfo> all = flights("distance=5000&longitude=" + shanghai.longitude + "&latitude=" + shanghai.latitude);
        assertFalse(near.isEmpty());
        assertTrue(all.size() > near.size());
        for (FlightMapInfo f : all) {
            // Each flight in the wide answer must be in the 500 km answer exactly when its
            // position lies within 500 km, so the narrow query neither drops near flights nor
            // keeps far ones.
            boolean within = AMapUtils.calculateLineDistance(shanghai, new LatLng(f.getLatitude(), f.getLongtitude())) <= 500000;
            boolean listed = false;
            for (FlightMapInfo n : near) {
                listed |= n.getFlightInfoId() == f.getFlightInfoId();
            }
            assertEquals(f.getFlightNo(), within, listed);
        }
    }

    @Test
    public void aFlyingPlaneMovesOnBetweenRequestsAndKeepsItsPlannedTimes() throws Exception {
        // MU5301, Shanghai Hongqiao to Guangzhou, is in the air all the hour
        FlightStatusInfo first = flight(1003);
        FlightStatusInfo later = first;
        // Polls the same flight up to 100 times, 100 ms apart, until its latitude changes.
        for (int i = 0; i < 100 && later.getLatitude() == first.getLatitude(); i++) {
            Thread.sleep(100);
            later = flight(1003);
            if (!later.getStdDepTime().equals(first.getStdDepTime())) {
                first = later; // the hour turned between the two: the flights start again from the new hour
            }
        }
        assertEquals(first.getStdDepTime(), later.getStdDepTime());
        LatLng sha = new LatLng(31.1979, 121.3363);
        // Travelling along its route from Hongqiao, the plane must now lie farther from SHA's
        // coordinates than at first.
        assertTrue(AMapUtils.calculateLineDistance(sha, new LatLng(later.getLatitude(), later.getLongtitude()))
                > AMapUtils.calculateLineDistance(sha, new LatLng(first.getLatitude(), first.getLongtitude())));
    }

    @Test
    public void aPlaneFoundByTailForAnotherDayHasThatDaysDetails() throws Exception {
        // Tomorrow's date, so the flight found is not today's.
        List<FlightMapInfo> found = flights("tailNo=B-7368&flightDate=" + LocalDate.now().plusDays(1));
        FlightStatusInfo details = flight(found.get(0).getFlightInfoId());
        // The details for that id must match the list entry's status and exact position, so both
        // describe the same day.
        assertEquals(found.get(0).getStatus(), details.getStatus());
        assertEquals(found.get(0).getLatitude(), details.getLatitude(), 0);
        assertEquals(found.get(0).getLongtitude(), details.getLongtitude(), 0);
    }

    /** getAllFlightInfo2.do as the map asks for it and reads it. */
    private static List<FlightMapInfo> flights(String query) throws Exception {
        String json = HttpUtils.doGet(MD + "getAllFlightInfo2.do?" + query);
        BaseObject<FlightMapInfo> answer = new Gson().fromJson(json, new TypeToken<BaseObject<FlightMapInfo>>() {
        }.getType());
        // Only the data list is kept; the rest of the reply is dropped.
        return answer.data;
    }

    /** getFlightInfo.do as the map asks for a tapped plane and reads it. */
    private static FlightStatusInfo flight(int id) throws Exception {
        return new Gson().fromJson(HttpUtils.doGet(MD + "getFlightInfo.do?flightInfoId=" + id), FlightObject.class).data;
    }
}
