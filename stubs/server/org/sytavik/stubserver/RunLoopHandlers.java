/*
 * Replacement of uexRunLoop's event-circle server (003): the paged event list, comments, picture
 * uploads and publishing. The first events come from data/runloop_events.json and their pictures
 * from data/runloop/; comments, uploads and published events are kept for as long as the server
 * runs, so each shows in the next list.
 */
package org.sytavik.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

public class RunLoopHandlers {

    private static final Path DATA = Paths.get("stubs/server/data");
    private static final int THUMB_SIZE = 160;

    /** Newest first. */
    private final List<JsonObject> events = new ArrayList<JsonObject>();
    private final Map<String, byte[]> files = new ConcurrentHashMap<String, byte[]>();
    private int lastId;

    public static void register(HttpServer server) throws IOException {
        RunLoopHandlers handlers = new RunLoopHandlers();
        for (JsonElement event : JsonParser.parseString(new String(Files.readAllBytes(
                DATA.resolve("runloop_events.json")), StandardCharsets.UTF_8)).getAsJsonArray()) {
            handlers.events.add(event.getAsJsonObject());
        }
        server.createContext("/eventCircle/rest/eventList/", handlers::list);
        server.createContext("/eventCircle/rest/comment", handlers::comment);
        server.createContext("/eventCircle/rest/publishAll", handlers::publish);
        server.createContext("/FileService/uploadFile", handlers::upload);
        server.createContext("/FileService/files/", handlers::file);
    }

    /** GET eventList/{userId}?pageSize=&pageNum=: {"data":[the page's events]}, empty past the last page. */
    private void list(HttpExchange exchange) throws IOException {
        Map<String, String> query = StubServer.query(exchange);
        int size = number(query.get("pageSize"), 5);
        int first = Math.max(0, (number(query.get("pageNum"), 1) - 1) * size);
        String base = "http://" + exchange.getRequestHeaders().getFirst("Host");
        JsonArray page = new JsonArray();
        synchronized (events) {
            for (int i = first; i < Math.min(events.size(), first + size); i++) {
                JsonObject event = events.get(i).deepCopy();
                if (event.has("imageInfoList")) {
                    for (JsonElement image : event.getAsJsonArray("imageInfoList")) {
                        absolute(image.getAsJsonObject(), "thumUrl", base);
                        absolute(image.getAsJsonObject(), "url", base);
                    }
                }
                page.add(event);
            }
        }
        JsonObject answer = new JsonObject();
        answer.add("data", page);
        StubServer.sendJson(exchange, answer.toString());
    }

    /** POST comment {eventId, userName, commentInfo, ...}: kept under the event; 404 without one. */
    private void comment(HttpExchange exchange) throws IOException {
        JsonObject comment = JsonParser.parseString(new String(StubServer.body(exchange), StandardCharsets.UTF_8)).getAsJsonObject();
        String eventId = comment.has("eventId") ? comment.get("eventId").getAsString() : "";
        synchronized (events) {
            for (JsonObject event : events) {
                if (eventId.equals(event.get("bsnId").getAsString())) {
                    if (!event.has("commentList")) {
                        event.add("commentList", new JsonArray());
                    }
                    event.getAsJsonArray("commentList").add(comment);
                    StubServer.sendJson(exchange, "{\"result\":\"ok\"}");
                    return;
                }
            }
        }
        StubServer.send(exchange, 404, "application/json; charset=utf-8",
                "{\"result\":\"no such event\"}".getBytes(StandardCharsets.UTF_8));
    }

    /** POST publishAll {the event}: it gets an id and the time, and leads the list. */
    private void publish(HttpExchange exchange) throws IOException {
        JsonObject event = JsonParser.parseString(new String(StubServer.body(exchange), StandardCharsets.UTF_8)).getAsJsonObject();
        synchronized (events) {
            event.addProperty("bsnId", "P" + ++lastId);
            event.addProperty("createDate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
            event.add("commentList", new JsonArray());
            events.add(0, event);
        }
        StubServer.sendJson(exchange, "{\"result\":\"ok\",\"bsnId\":\"" + event.get("bsnId").getAsString() + "\"}");
    }

    /** POST uploadFile?fileName= with the picture as the body: {"thumUrl":..., "url":...}. */
    private void upload(HttpExchange exchange) throws IOException {
        byte[] data = StubServer.body(exchange);
        String name;
        synchronized (events) {
            name = "u" + ++lastId + "_" + StubServer.query(exchange).getOrDefault("fileName", "").replaceAll("[^A-Za-z0-9._-]", "_");
        }
        files.put(name, data);
        String thumb = name;
        BufferedImage image = ImageIO.read(new ByteArrayInputStream(data));
        if (image != null) {
            float scale = Math.min(1f, (float) THUMB_SIZE / Math.max(image.getWidth(), image.getHeight()));
            int width = Math.max(1, Math.round(image.getWidth() * scale));
            int height = Math.max(1, Math.round(image.getHeight() * scale));
            BufferedImage small = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
            small.getGraphics().drawImage(image.getScaledInstance(width, height, Image.SCALE_SMOOTH), 0, 0, null);
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(small, "png", png);
            thumb = "thumb_" + name + ".png";
            files.put(thumb, png.toByteArray());
        }
        String base = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/FileService/files/";
        JsonObject answer = new JsonObject();
        answer.addProperty("thumUrl", base + thumb);
        answer.addProperty("url", base + name);
        StubServer.sendJson(exchange, answer.toString());
    }

    /** GET files/{name}: an uploaded picture, or one of the data's. */
    private void file(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/FileService/files/".length());
        byte[] data = files.get(name);
        Path path = DATA.resolve("runloop").resolve(name).normalize();
        if (data == null && path.startsWith(DATA.resolve("runloop")) && Files.isRegularFile(path)) {
            data = Files.readAllBytes(path);
        }
        if (data == null) {
            StubServer.send(exchange, 404, "text/plain", new byte[0]);
        } else {
            StubServer.send(exchange, 200, name.endsWith(".png") ? "image/png" : "application/octet-stream", data);
        }
    }

    private static void absolute(JsonObject image, String key, String base) {
        if (image.has(key) && image.get(key).getAsString().startsWith("/")) {
            image.addProperty(key, base + image.get(key).getAsString());
        }
    }

    private static int number(String value, int otherwise) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }
}
