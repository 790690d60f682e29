/*
 * Tests that folderSizeAtPath on uexFileMgrExtension sizes several folders in one call and answers
 * once. The helper passes the paths as a single JSON-array argument, then polls the browser view's
 * recorded callbacks. It parses the first callback into a map from folderName to size. Each test
 * makes its own files under a fresh temporary folder, so no sizes carry over between tests.
 */
package com.obradex.file.euexfilemgrextension;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.sytavik.wbpalmstar.engine.EBrowserActivity;
import org.sytavik.wbpalmstar.example.Example;

@RunWith(RobolectricTestRunner.class)
public class EUExFileMgrExtensionTest {

    /**
     * The fixed start of the callback. The JSON array follows it and a closing `');}` ends it, so
     * the helper cuts the array out by length.
     */
    private static final String CB = "javascript:if(uexFileMgrExtension.cbFolderSizeAtPath){uexFileMgrExtension.cbFolderSizeAtPath('";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void folderSizeAtPathAnswersOnceWithEachFolder() throws Exception {
        File a = write("a/x.txt", 5).getParentFile();
        File b = write("b/y.txt", 7).getParentFile();
        EBrowserActivity host = Example.start();

        // The empty string is passed like a path. It still gets an entry in the answer.
        Map<String, Long> sizes = sizes(host, a.getPath(), b.getPath(), "");

        assertEquals(3, sizes.size());
        assertEquals(5L, (long) sizes.get(a.getPath()));
        assertEquals(7L, (long) sizes.get(b.getPath()));
        // An empty path reports size 0 rather than being dropped. That keeps the map at three
        // entries.
        assertEquals(0L, (long) sizes.get(""));
        // All three paths were answered by one callback, not one callback per path.
        assertEquals(1, host.getBrowserView().getCallbacks().size());
    }

    @Test
    public void nestedFoldersCountEverythingBelowThem() throws Exception {
        write("top/one.bin", 100);
        write("top/sub/two.bin", 20);
        write("top/sub/deeper/three.bin", 3);
        new File(tmp.getRoot(), "top/empty").mkdirs();
        EBrowserActivity host = Example.start();
        String top = new File(tmp.getRoot(), "top").getPath();

        Map<String, Long> sizes = sizes(host, top, top + "/sub", top + "/empty", top + "/none");

        // Bytes count at every depth: 100 + 20 + 3 = 123 for top, and 20 + 3 = 23 for sub.
        assertEquals(123L, (long) sizes.get(top));
        assertEquals(23L, (long) sizes.get(top + "/sub"));
        // A folder with no files and a path that doesn't exist both report 0.
        assertEquals(0L, (long) sizes.get(top + "/empty"));
        assertEquals(0L, (long) sizes.get(top + "/none"));
    }

    /**
     * Makes any missing parent folders, then writes `bytes` zero bytes, so the file's length is
     * exactly that number.
     */
    private File write(String path, int bytes) throws Exception {
        File file = new File(tmp.getRoot(), path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), new byte[bytes]);
        return file;
    }

    /** Calls folderSizeAtPath with the paths and reads the one callback: folder name to size. */
    private static Map<String, Long> sizes(EBrowserActivity host, String... paths) throws Exception {
        // All paths go as one JSON array string in a one-element argument array.
        host.call("uexFileMgrExtension", "folderSizeAtPath", new String[] {new JSONArray(paths).toString()});
        List<String> callbacks = host.getBrowserView().getCallbacks();
        // The answer comes asynchronously. This polls up to 250 times at 0.02 s, about 5 s, and
        // stops as soon as a callback appears.
        for (int i = 0; i < 250 && callbacks.isEmpty(); i++) {
            Example.waitFor(0.02);
            callbacks = host.getBrowserView().getCallbacks();
        }
        String js = callbacks.get(0);
        // Drops the prefix and the 4-character `');}` tail. The replace turns doubled backslashes
        // back into single ones so the text parses as JSON.
        JSONArray entries = new JSONArray(js.substring(CB.length(), js.length() - 4).replace("\\\\", "\\"));
        Map<String, Long> sizes = new HashMap<String, Long>();
        for (int i = 0; i < entries.length(); i++) {
            JSONObject entry = entries.getJSONObject(i);
            sizes.put(entry.getString("folderName"), entry.getLong("size"));
        }
        return sizes;
    }
}
