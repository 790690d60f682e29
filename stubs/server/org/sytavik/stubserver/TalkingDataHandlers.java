/*
 * The replacement server's part for the TalkingData event upload (001 uexTalkingData):
 * POST /talkingdata/events with a JSON array of events (or one event) stores each one;
 * GET /talkingdata/events lists the events it holds, oldest first.
 */
package org.sytavik.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

public class TalkingDataHandlers {

    public static class Events implements HttpHandler {

        private final JsonArray events = new JsonArray();

        @Override
        public void handle(HttpExchange exchange) throws IOException {
            if ("POST".equals(exchange.getRequestMethod())) {
                JsonElement body;
                try {
                    body = JsonParser.parseString(new String(StubServer.body(exchange), StandardCharsets.UTF_8));
                } catch (JsonParseException e) {
                    StubServer.send(exchange, 400, "text/plain", "not JSON".getBytes(StandardCharsets.UTF_8));
                    return;
                }
                int count;
                synchronized (events) {
                    if (body.isJsonArray()) {
                        events.addAll(body.getAsJsonArray());
                    } else {
                        events.add(body);
                    }
                    count = events.size();
                }
                System.out.println("talkingdata: " + body + " (" + count + " held)");
                StubServer.sendJson(exchange, "{\"stored\":" + count + "}");
            } else {
                synchronized (events) {
                    StubServer.sendJson(exchange, events.toString());
                }
            }
        }
    }
}
