/*
 * Drives the uexAlroBex plugin through the example host against a local stub server. Each test
 * opens the plugin, calls startRecord, stopRecord or cancelRecord, and reads back the JavaScript
 * callbacks the host collected. callbacks turns those into "name:argument" strings. waitFor polls
 * them through the seen cursor, so each waitFor in a test finds only callbacks later than the one
 * it last returned. setUp must create the server, base URL, host and microphone input before any
 * call, and tearDown closes the plugin before stopping the server.
 */
package org.sytavik.wbpalmstar.plugin.uexAlroBex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.sytavik.stubserver.StubServer;
import org.sytavik.wbpalmstar.engine.EBrowserActivity;
import org.sytavik.wbpalmstar.example.Example;
import org.sytavik.wbpalmstar.example.Microphone;

@RunWith(RobolectricTestRunner.class)
public class EUExAlroBexTest {

    private HttpServer server;
    private EBrowserActivity host;
    private String base;
    private int seen;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the stub take any free port; base reads the chosen port back, so every
        // address the tests build points at that port under /alrobex.
        server = StubServer.start(0);
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/alrobex";
        host = Example.start();
        // The first test expects this half second to be reported as the sound heard, with silence
        // after it.
        Microphone.hear(0.5);
    }

    @After
    public void tearDown() {
        host.call("uexAlroBex", "close", new String[0]);
        server.stop(0);
    }

    private void open(String recognizeServer) {
        // Five arguments: recognise server, semantic server and three credentials; opening with
        // only the first two makes startRecord answer cbError 1000, as errorsComeBackAsCbError
        // checks.
        host.call("uexAlroBex", "open", new String[] {recognizeServer, base + "/semantic", "user1", "key1", "secret1"});
    }

    /** The callbacks so far, as "name:argument". */
    private List<String> callbacks() {
        List<String> list = new ArrayList<>();
        // The greedy argument group runs to the last "');}", so
        // javascript:if(uexAlroBex.cbMsg){uexAlroBex.cbMsg('hi');} becomes "cbMsg:hi"; a callback
        // of any other shape fails the test at once.
        Pattern js = Pattern.compile("javascript:if\\(uexAlroBex\\.(\\w+)\\)\\{uexAlroBex\\.\\w+\\('(.*)'\\);\\}");
        for (String callback : host.getBrowserView().getCallbacks()) {
            Matcher m = js.matcher(callback);
            assertTrue(callback, m.matches());
            list.add(m.group(1) + ":" + m.group(2));
        }
        return list;
    }

    /** Waits for the next callback of that name after the one last waited for; its argument. */
    private String waitFor(String name) throws Exception {
        // At most 100 polls; each pass rescans only from seen, and the prefix includes the colon
        // so cbMsg never matches a longer name.
        for (int i = 0; i < 100; i++) {
            Example.waitFor(0.1);
            List<String> callbacks = callbacks();
            for (int c = seen; c < callbacks.size(); c++) {
                if (callbacks.get(c).startsWith(name + ":")) {
                    // Moving the cursor past the match lets a second waitFor of the same name wait
                    // for a newer callback.
                    seen = c + 1;
                    return callbacks.get(c).substring(name.length() + 1);
                }
            }
        }
        throw new AssertionError("no " + name + " in " + callbacks());
    }

    @Test
    public void aTurnIsRecognisedFromTheAudioThenUnderstood() throws Exception {
        open(base);
        host.call("uexAlroBex", "startRecord", new String[0]);
        waitFor("cbVolumeGrade");
        Example.waitFor(1);
        host.call("uexAlroBex", "stopRecord", new String[0]);
        waitFor("cbCallJSON");

        List<String> callbacks = callbacks();
        // The last three callbacks must be cbMsg, cbContent and cbCallJSON, so everything before
        // msg is volume grades; with 8 callbacks, index 5 is cbMsg.
        int msg = callbacks.size() - 3;
        // Grade 11 while the sound plays, 0 in the silence after it.
        assertTrue(callbacks.toString(), callbacks.subList(0, msg).contains("cbVolumeGrade:11"));
        assertTrue(callbacks.toString(), callbacks.subList(0, msg).contains("cbVolumeGrade:0"));
        // the recogniser heard the half second of sound and the silence after it
        Matcher heard = Pattern.compile("cbMsg:(\\d+\\.\\d) seconds heard, (\\d\\.\\d) of them sound, loudness -\\d+ dB")
                .matcher(callbacks.get(msg));
        assertTrue(callbacks.get(msg), heard.matches());
        assertTrue(Double.parseDouble(heard.group(1)) > 0.5);
        assertEquals(0.5, Double.parseDouble(heard.group(2)), 0.1);
        // 1000 → the semantic server is asked the recognised text, and answers after it
        String text = callbacks.get(msg).substring("cbMsg:".length());
        assertEquals(List.of("cbContent:You said 10 words: " + text,
                "cbCallJSON:{\"action\":\"show\",\"text\":\"" + text + "\",\"words\":10}"),
                callbacks.subList(msg + 1, callbacks.size()));
    }

    @Test
    public void aResultWithQuotesAndBackslashesReachesThePageWhole() throws Exception {
        ((EUExAlroBex) host.plugin("uexAlroBex")).onRecognizeResult(200, "it's \"fine\" a\\b");
        // The result handler is called directly with code 200, so only escaping is checked: the
        // apostrophe gains a backslash and the backslash is doubled while double quotes pass
        // unchanged, so it's "fine" a\b reaches the page as it\'s "fine" a\\b.
        assertEquals(List.of("cbMsg:it\\'s \"fine\" a\\\\b"), callbacks());
    }

    @Test
    public void errorsComeBackAsCbError() throws Exception {
        host.call("uexAlroBex", "open", new String[] {base, base + "/semantic"});
        host.call("uexAlroBex", "startRecord", new String[0]);
        assertEquals("1000,null", waitFor("cbError"));

        // the server answers 404
        open(base.replace("/alrobex", "/none"));
        // Nothing is served under /none, so the 404 comes back both as the code and in the
        // message.
        host.call("uexAlroBex", "startRecord", new String[0]);
        waitFor("cbVolumeGrade");
        host.call("uexAlroBex", "stopRecord", new String[0]);
        assertEquals("404,服务器处理错误,返回结果:404", waitFor("cbError"));

        // the server is down
        host.call("uexAlroBex", "close", new String[0]);
        // The plugin is closed before the server stops and reopened afterwards, so startRecord
        // meets a refused connection and reports code -1.
        server.stop(0);
        open(base);
        host.call("uexAlroBex", "startRecord", new String[0]);
        String error = waitFor("cbError");
        assertTrue(error, error.matches("-1,\\d+网络错误:Connection refused"));
    }

    @Test
    public void aCancelledTurnStopsRecordingAndGivesNoResult() throws Exception {
        open(base);
        host.call("uexAlroBex", "startRecord", new String[0]);
        waitFor("cbVolumeGrade");
        host.call("uexAlroBex", "cancelRecord", new String[0]);
        // Taken right after the cancel and compared again after two more waits, so a late callback
        // fails the test.
        List<String> before = callbacks();
        Example.waitFor(2);

        assertEquals(before, callbacks());
        for (String callback : before) {
            assertTrue(before.toString(), callback.startsWith("cbVolumeGrade:"));
        }
    }
}
