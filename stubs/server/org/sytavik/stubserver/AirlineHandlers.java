/*
 * Replacement for the flight data server of uexCEAirline (004), which can't be had here. Answers
 * the plug-in's GETs under /mobileSecureR2/ from the airports and daily flights in
 * stubs/server/data/airline.json: each flight's state, place, heading and track are worked out
 * for the day asked about and the time of the request (great circles on a 6371 km sphere). A flight's
 * id is its own for today, and its own followed by the day (yyMMdd) for another day.
 */
package org.sytavik.stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class AirlineHandlers implements HttpHandler {

    static final String DATA = "stubs/server/data/";
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyMMdd");
    private static final double R = 6371.0;

    private final Map<String, JsonArray> airports = new LinkedHashMap<String, JsonArray>();
    private final List<JsonObject> flights = new ArrayList<JsonObject>();
    private final Gson gson = new Gson();

    public static void register(HttpServer server) throws IOException {
        server.createContext("/mobileSecureR2/", new AirlineHandlers());
    }

    AirlineHandlers() throws IOException {
        JsonObject data = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(DATA + "airline.json")),
                StandardCharsets.UTF_8)).getAsJsonObject();
        for (JsonElement a : data.getAsJsonArray("airports")) {
            airports.put(a.getAsJsonArray().get(0).getAsString(), a.getAsJsonArray());
        }
        for (JsonElement f : data.getAsJsonArray("flights")) {
            flights.add(f.getAsJsonObject());
        }
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> q = StubServer.query(exchange);
        String page = path.substring(path.lastIndexOf('/') + 1);
        if (path.endsWith(".png")) {
            StubServer.send(exchange, 200, "image/png", Files.readAllBytes(Paths.get(DATA + "airline_" + page)));
            return;
        }
        LocalDateTime now = LocalDateTime.now();
        Object data;
        switch (page) {
            case "listCity.do":
                data = cities(q);
                break;
            case "getAllFlightInfo2.do":
            case "searchFlight.do":
                List<Object> found = new ArrayList<Object>();
                for (JsonObject f : flights) {
                    Map<String, Object> state = state(f, day(q, now), now);
                    if (matches(f, state, q)) {
                        found.add(page.startsWith("search") ? searchItem(state) : mapItem(f, state));
                    }
                }
                data = found;
                break;
            case "getFlightInfo.do":
                data = null;
                String id = q.getOrDefault("flightInfoId", "");
                boolean dated = id.length() > 6;
                for (JsonObject f : flights) {
                    if (str(f, "id").equals(dated ? id.substring(0, id.length() - 6) : id)) {
                        Map<String, Object> s = state(f, dated ? LocalDate.parse(id.substring(id.length() - 6), DAY) : now.toLocalDate(), now);
                        s.put("flightInfoId", Integer.parseInt(id)); // the id asked, also once its day has become today
                        data = s;
                    }
                }
                break;
            case "showClimate.do":
                data = climate(exchange, q);
                break;
            default:
                StubServer.send(exchange, 404, "text/plain", ("no " + path).getBytes(StandardCharsets.UTF_8));
                return;
        }
        Map<String, Object> answer = new LinkedHashMap<String, Object>();
        answer.put("retCode", data == null ? "1" : "0");
        answer.put("retInfo", data == null ? "无此航班" : "成功");
        answer.put("data", data);
        StubServer.sendJson(exchange, gson.toJson(answer));
    }

    /** The airports sorted by alphacode; near the point only, when a distance is given. */
    private List<Object> cities(Map<String, String> q) {
        List<Object> list = new ArrayList<Object>();
        double[] point = point(q);
        for (JsonArray a : airports.values()) {
            double lat = a.get(7).getAsDouble();
            double lng = a.get(8).getAsDouble();
            if (point != null && q.containsKey("distance") && distance(point[0], point[1], lat, lng) > Double.parseDouble(q.get("distance"))) {
                continue;
            }
            Map<String, Object> c = new LinkedHashMap<String, Object>();
            c.put("iataCode", a.get(0).getAsString());
            c.put("airportName", a.get(1).getAsString());
            c.put("cityName", a.get(2).getAsString());
            c.put("alphacode", a.get(3).getAsString());
            c.put("countryName", a.get(4).getAsString());
            c.put("intOrDom", a.get(5).getAsString());
            c.put("hotCity", a.get(6).getAsString());
            c.put("airportLocation", trace(lat, lng));
            list.add(c);
        }
        list.sort((x, y) -> ((String) ((Map<?, ?>) x).get("alphacode")).compareTo((String) ((Map<?, ?>) y).get("alphacode")));
        return list;
    }

    /** The query's filters: flight number, tail number, airports, departure window, distance. */
    private boolean matches(JsonObject f, Map<String, Object> state, Map<String, String> q) {
        String flightNo = q.getOrDefault("flightNo", "");
        String tailNo = q.getOrDefault("tailNo", "");
        String keyWord = q.getOrDefault("keyWord", "");
        String dep = ((String) state.get("stdDepTime")).substring(11, 16);
        double[] point = point(q);
        return (flightNo.isEmpty() || flightNo.equalsIgnoreCase(str(f, "carrier") + str(f, "no")) || flightNo.equals(str(f, "no")))
                && (tailNo.isEmpty() || tailNo.equalsIgnoreCase(str(f, "tail")))
                && (q.getOrDefault("departureAirport", "").isEmpty() || q.get("departureAirport").equalsIgnoreCase(str(f, "from")))
                && (q.getOrDefault("arrivalAirport", "").isEmpty() || q.get("arrivalAirport").equalsIgnoreCase(str(f, "to")))
                && (q.getOrDefault("fromTimeSegment", "").isEmpty() || dep.compareTo(q.get("fromTimeSegment")) >= 0)
                && (q.getOrDefault("toTimeSegment", "").isEmpty() || dep.compareTo(q.get("toTimeSegment")) <= 0)
                && (keyWord.isEmpty() || (str(f, "carrier") + str(f, "no") + str(f, "tail")
                        + state.get("departureAirportDesc") + state.get("arrivalAirportDesc")).toUpperCase(Locale.ROOT).contains(keyWord.toUpperCase(Locale.ROOT)))
                && (point == null || !q.containsKey("distance") || distance(point[0], point[1],
                        (Double) state.get("latitude"), (Double) state.get("longtitude")) <= Double.parseDouble(q.get("distance")));
    }

    /** The flight on that day as it stands at the time of the request. */
    Map<String, Object> state(JsonObject f, LocalDate day, LocalDateTime now) {
        JsonArray from = airports.get(str(f, "from"));
        JsonArray to = airports.get(str(f, "to"));
        JsonArray end = f.has("divert") ? airports.get(str(f, "divert")) : to;
        // The scheduled departure is built from the request's own hour plus the flight's dep
        // minutes, so a flight's timetable moves forward each hour instead of staying fixed for
        // the day as a real airline timetable does.
        LocalDateTime std = LocalDateTime.of(day, now.toLocalTime().truncatedTo(ChronoUnit.HOURS)).plusMinutes(f.get("dep").getAsInt());
        LocalDateTime sta = std.plusMinutes(f.get("min").getAsInt());
        LocalDateTime atd = std.plusMinutes(f.has("delay") ? f.get("delay").getAsInt() : 0);
        String own = f.has("status") ? str(f, "status") : "";
        double flown = own.equals("取消") ? 0 : Math.max(0, Math.min(1,
                ChronoUnit.SECONDS.between(atd, now) / (60.0 * f.get("min").getAsInt())));
        boolean departed = flown > 0 && !own.equals("取消");
        boolean arrived = flown >= 1;
        double[] a = {from.get(7).getAsDouble(), from.get(8).getAsDouble()};
        double[] b = {end.get(7).getAsDouble(), end.get(8).getAsDouble()};
        double[] here = between(a, b, flown);
        double km = distance(a[0], a[1], b[0], b[1]);
        Map<String, Object> s = new LinkedHashMap<String, Object>();
        s.put("flightInfoId", Integer.parseInt(str(f, "id") + (day.equals(now.toLocalDate()) ? "" : DAY.format(day))));
        s.put("carrier", str(f, "carrier"));
        s.put("carrierName", str(f, "name"));
        s.put("flightNo", str(f, "no"));
        s.put("tailNo", str(f, "tail"));
        s.put("fleetCode", str(f, "fleet"));
        s.put("status", own.equals("取消") ? own : arrived ? "到达" : departed ? (own.equals("备降") ? own : "起飞")
                : own.equals("延误") ? own : "未起飞");
        s.put("departureAirport", str(f, "from"));
        s.put("departureAirportDesc", from.get(1).getAsString());
        s.put("arrivalAirport", str(f, "to"));
        s.put("arrivalAirportDesc", to.get(1).getAsString());
        s.put("stdDepTime", TIME.format(std));
        s.put("stdArrivalTime", TIME.format(sta));
        s.put("actualDepTime", departed ? TIME.format(atd) : null);
        s.put("actualArrivalTime", arrived ? TIME.format(atd.plusMinutes(f.get("min").getAsInt())) : null);
        s.put("latitude", here[0]);
        s.put("longtitude", here[1]);
        s.put("direction", departed && !arrived ? (float) bearing(here, b) : 0f);
        s.put("speed", departed && !arrived ? String.valueOf(Math.round(km * 60 / f.get("min").getAsInt())) : "0");
        // Every flight in the air reports the same altitude of 9800 and a tilt of 0 at every point
        // from take-off to landing, whereas real aircraft report an altitude that changes through
        // the flight.
        s.put("altitude", departed && !arrived ? "9800" : "0");
        s.put("tilt", "0");
        List<Object> std10 = new ArrayList<Object>();
        List<Object> past = new ArrayList<Object>();
        double[] c = {to.get(7).getAsDouble(), to.get(8).getAsDouble()};
        for (int i = 0; i <= 10; i++) {
            double[] p = between(a, c, i / 10.0);
            std10.add(trace(p[0], p[1]));
            if (departed && i / 10.0 < flown) {
                double[] q = between(a, b, i / 10.0);
                past.add(trace(q[0], q[1]));
            }
        }
        if (departed) {
            past.add(trace(here[0], here[1]));
        }
        s.put("stdTracepoints", std10);
        s.put("pastTracepoints", past);
        s.put("abnormalDestinationAirport", trace(b[0], b[1]));
        s.put("abnormalDestinationAirportName", end.get(1).getAsString());
        s.put("staLat", c[0]);
        s.put("staLon", c[1]);
        return s;
    }

    private static Map<String, Object> mapItem(JsonObject f, Map<String, Object> s) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        for (String key : new String[] {"flightInfoId", "flightNo", "tailNo", "status", "latitude", "longtitude",
                "direction", "speed", "staLat", "staLon"}) {
            m.put(key, s.get(key));
        }
        m.put("alt", s.get("altitude"));
        return m;
    }

    private static Map<String, Object> searchItem(Map<String, Object> s) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        for (String key : new String[] {"flightInfoId", "carrier", "carrierName", "flightNo", "fleetCode", "tailNo",
                "status", "departureAirport", "departureAirportDesc", "arrivalAirport", "arrivalAirportDesc",
                "stdDepTime", "stdArrivalTime"}) {
            m.put(key, s.get(key));
        }
        return m;
    }

    /** One picture of the weather asked for (type 1 radar, 2 cloud), a box of distance km around the point. */
    private List<Object> climate(HttpExchange exchange, Map<String, String> q) {
        List<Object> list = new ArrayList<Object>();
        double[] point = point(q);
        if (point == null) {
            return list;
        }
        double half = Double.parseDouble(q.getOrDefault("distance", "500")) / 2 / (R * Math.PI / 180);
        double halfLng = half / Math.cos(Math.toRadians(point[0]));
        Map<String, Object> c = new LinkedHashMap<String, Object>();
        c.put("image", "http://" + exchange.getRequestHeaders().getFirst("Host") + "/mobileSecureR2/md/climate/"
                + ("1".equals(q.get("type")) ? "radar" : "cloud") + ".png");
        c.put("northWestTrace", trace(point[0] + half, point[1] - halfLng));
        c.put("northEastTrace", trace(point[0] + half, point[1] + halfLng));
        c.put("southWestTrace", trace(point[0] - half, point[1] - halfLng));
        c.put("southEastTrace", trace(point[0] - half, point[1] + halfLng));
        list.add(c);
        return list;
    }

    private static LocalDate day(Map<String, String> q, LocalDateTime now) {
        String date = q.getOrDefault("flightDate", "");
        return date.isEmpty() ? now.toLocalDate() : LocalDate.parse(date);
    }

    private static double[] point(Map<String, String> q) {
        try {
            return new double[] {Double.parseDouble(q.get("latitude")), Double.parseDouble(q.get("longitude"))};
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static String str(JsonObject f, String key) {
        return f.get(key).getAsString();
    }

    private static Map<String, Object> trace(double lat, double lng) {
        Map<String, Object> t = new LinkedHashMap<String, Object>();
        t.put("latitude", lat);
        t.put("longtitude", lng);
        return t;
    }

    static double distance(double lat1, double lng1, double lat2, double lng2) {
        double p1 = Math.toRadians(lat1);
        double p2 = Math.toRadians(lat2);
        double h = Math.pow(Math.sin((p2 - p1) / 2), 2)
                + Math.cos(p1) * Math.cos(p2) * Math.pow(Math.sin(Math.toRadians(lng2 - lng1) / 2), 2);
        return 2 * R * Math.asin(Math.min(1, Math.sqrt(h)));
    }

    /** The point that fraction of the way along the great circle from a to b. */
    private static double[] between(double[] a, double[] b, double fraction) {
        double d = distance(a[0], a[1], b[0], b[1]) / R;
        if (d == 0) {
            return a.clone();
        }
        double p1 = Math.toRadians(a[0]), l1 = Math.toRadians(a[1]);
        double p2 = Math.toRadians(b[0]), l2 = Math.toRadians(b[1]);
        double ka = Math.sin((1 - fraction) * d) / Math.sin(d);
        double kb = Math.sin(fraction * d) / Math.sin(d);
        double x = ka * Math.cos(p1) * Math.cos(l1) + kb * Math.cos(p2) * Math.cos(l2);
        double y = ka * Math.cos(p1) * Math.sin(l1) + kb * Math.cos(p2) * Math.sin(l2);
        double z = ka * Math.sin(p1) + kb * Math.sin(p2);
        return new double[] {Math.toDegrees(Math.atan2(z, Math.hypot(x, y))), Math.toDegrees(Math.atan2(y, x))};
    }

    /** Compass heading from a towards b, degrees clockwise from north. */
    private static double bearing(double[] a, double[] b) {
        double p1 = Math.toRadians(a[0]), p2 = Math.toRadians(b[0]);
        double dl = Math.toRadians(b[1] - a[1]);
        double t = Math.atan2(Math.sin(dl) * Math.cos(p2), Math.cos(p1) * Math.sin(p2) - Math.sin(p1) * Math.cos(p2) * Math.cos(dl));
        return (Math.toDegrees(t) + 360) % 360;
    }
}
