/*
 * Robolectric tests that drive the uexTalkingData plug-in through the host's call method.
 * TCAgent.calls records each call the plug-in makes to the agent, TalkingDataDb shows what is
 * queued locally, and a stub HTTP server receives uploads and returns them on GET. setUp starts
 * the server first, because its URL, with the port actually bound, is passed to initTalkingData.
 */
package com.obradex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.obradex.db.TalkingDataDb;
import com.sun.net.httpserver.HttpServer;
import com.tendcloud.tenddata.TCAgent;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.sytavik.stubserver.StubServer;
import org.sytavik.wbpalmstar.engine.EBrowserActivity;
import org.sytavik.wbpalmstar.example.Example;

@RunWith(RobolectricTestRunner.class)
public class EUExTalkingDataTest {

    private HttpServer server;
    private String url;
    private EBrowserActivity host;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port, which is read back on the next line.
        server = StubServer.start(0);
        url = "http://127.0.0.1:" + server.getAddress().getPort() + "/talkingdata/events";
        // Cleared before init, so index 0 of the record is always the init call.
        TCAgent.calls.clear();
        host = Example.start();
        host.call("uexTalkingData", "initTalkingData", new String[] {"app1", "store", url});
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    @Test
    public void aLabelledEventReachesTheAgentIsStoredThenUploadedAndDeleted() throws Exception {
        host.call("uexTalkingData", "userClickInfo",
                new String[] {"{\"event_id\":\"e1\",\"label\":\"l\",\"kv\":[{\"key\":\"k\",\"value\":\"v\"}]}"});

        assertEquals("init app1 store", TCAgent.calls.get(0));
        String event = TCAgent.calls.get(1);
        // The kv map gains an extra-info entry and a device-id entry after the caller's own pair,
        // so three entries are later uploaded.
        assertTrue(event, event.startsWith("onEvent e1 l {k=v, 其他信息=版本大小:10.25M|系统版本:Android"));
        assertTrue(event, event.contains("|应用版本:1.0|"));
        assertTrue(event, event.contains(", 唯一设备号="));
        // The event is queued locally before any upload has been seen.
        assertEquals(1, TalkingDataDb.queryEvents().size());

        JSONArray uploaded = new JSONArray();
        // Polls up to 100 times at 0.1 s, about ten seconds, until the stub server has received
        // something.
        for (int i = 0; i < 100 && uploaded.length() == 0; i++) {
            Example.waitFor(0.1);
            uploaded = new JSONArray(get(url));
        }
        assertEquals(1, uploaded.length());
        JSONObject stored = uploaded.getJSONObject(0);
        assertEquals("e1", stored.getString("event_id"));
        assertEquals("l", stored.getString("label"));
        JSONArray kv = stored.getJSONArray("kv");
        assertEquals(3, kv.length());
        assertEquals("v", kv.getJSONObject(0).getString("value"));
        assertEquals("其他信息", kv.getJSONObject(1).getString("key"));
        assertEquals("唯一设备号", kv.getJSONObject(2).getString("key"));
        // After a short wait, the uploaded event has been removed from the local store.
        Example.waitFor(0.2);
        assertEquals(0, TalkingDataDb.queryEvents().size());
    }

    @Test
    public void anEventWithoutLabelSendsTheBareIdAndMalformedJsonIsDropped() throws Exception {
        // With no label, the agent call carries only the event id; the kv pairs do not appear in
        // the recorded call.
        host.call("uexTalkingData", "userClickInfo", new String[] {"{\"event_id\":\"e2\",\"kv\":[{\"key\":\"k\",\"value\":\"v\"}]}"});
        host.call("uexTalkingData", "userClickInfo", new String[] {"{\"event_id\":"});

        List<String> calls = TCAgent.calls;
        // Two calls means init plus e2; the truncated JSON produced no agent call.
        assertEquals(2, calls.size());
        assertEquals("onEvent e2", calls.get(1));
        assertEquals(0, TalkingDataDb.queryEvents().size());
    }

    /**
     * Reads the whole body as UTF-8; the stub answers the events URL with the JSON array it has
     * received.
     */
    private static String get(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
