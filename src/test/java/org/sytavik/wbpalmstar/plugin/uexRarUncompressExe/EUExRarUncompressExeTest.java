/*
 * Builds small RAR archives in memory, writes them to a temporary folder and runs the plugin's
 * Uncompress call through the example host, checking the last callback it produced. rar assembles
 * the archive from blocks that block frames with a header and checksum; last and read fetch the
 * answer and the extracted text. The third argument selects the answer: "true" gives a JSON list
 * of extracted paths, or 'null' for a missing archive, while "false" gives '0' on success and '1'
 * for a missing archive.
 */
package org.sytavik.wbpalmstar.plugin.uexRarUncompressExe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.zip.CRC32;

import org.json.JSONArray;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.sytavik.wbpalmstar.engine.EBrowserActivity;
import org.sytavik.wbpalmstar.example.Example;

@RunWith(RobolectricTestRunner.class)
public class EUExRarUncompressExeTest {

    /**
     * The fixed front of every cbUncompress callback; the argument follows as a single-quoted
     * string.
     */
    private static final String CB = "javascript:if(uexRarUncompressExe.cbUncompress){uexRarUncompressExe.cbUncompress(";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void uncompressExtractsTheFilesAndListsTheirPaths() throws Exception {
        File archive = tmp.newFile("a.rar");
        // The second entry's name holds a backslash, and the plugin extracts it to out/dir/b.txt.
        Files.write(archive.toPath(), rar("a.txt", "hello", "dir\\b.txt", "world"));
        File out = new File(tmp.getRoot(), "out");
        EBrowserActivity host = Example.start();

        host.call("uexRarUncompressExe", "Uncompress", new String[] {archive.getPath(), out.getPath(), "true"});

        String js = last(host);
        // Skips CB and the opening quote and drops the closing "');}", four characters, leaving
        // the bare JSON array.
        JSONArray paths = new JSONArray(js.substring(CB.length() + 1, js.length() - 4));
        assertEquals(2, paths.length());
        assertEquals("hello", read(paths.getJSONObject(0).getString("filePath")));
        assertEquals("world", read(paths.getJSONObject(1).getString("filePath")));
        assertEquals(new File(out, "dir/b.txt").getAbsolutePath(), paths.getJSONObject(1).getString("filePath"));

        // The same archive goes into the same folder again, now asking only for a status code.
        host.call("uexRarUncompressExe", "Uncompress", new String[] {archive.getPath(), out.getPath(), "false"});
        assertEquals(CB + "'0');}", last(host));
    }

    @Test
    public void aNameWithAQuoteKeepsTheCallbackWhole() throws Exception {
        File archive = tmp.newFile("q.rar");
        Files.write(archive.toPath(), rar("it's.txt", "hi"));
        File out = new File(tmp.getRoot(), "out");
        EBrowserActivity host = Example.start();

        host.call("uexRarUncompressExe", "Uncompress", new String[] {archive.getPath(), out.getPath(), "true"});

        String js = last(host);
        // The apostrophe is escaped with a backslash so the single-quoted argument is not cut
        // short, and the path still leads to the file.
        assertTrue(js, js.endsWith("it\\'s.txt\"}]');}"));
        JSONArray paths = new JSONArray(js.substring(CB.length() + 1, js.length() - 4));
        assertEquals("hi", read(paths.getJSONObject(0).getString("filePath")));
    }

    @Test
    public void aMissingArchiveAnswersNullOrOne() throws Exception {
        EBrowserActivity host = Example.start();
        String missing = new File(tmp.getRoot(), "none.rar").getPath();

        host.call("uexRarUncompressExe", "Uncompress", new String[] {missing, tmp.getRoot().getPath(), "true"});
        assertEquals(CB + "'null');}", last(host));
        host.call("uexRarUncompressExe", "Uncompress", new String[] {missing, tmp.getRoot().getPath(), "false"});
        assertEquals(CB + "'1');}", last(host));
    }

    private static String last(EBrowserActivity host) {
        List<String> callbacks = host.getBrowserView().getCallbacks();
        // Callbacks pile up on the host across calls, so only the newest answers the last call.
        return callbacks.get(callbacks.size() - 1);
    }

    private static String read(String path) throws IOException {
        return new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
    }

    /** A RAR 4 archive holding the files (name, text, …) stored uncompressed. */
    static byte[] rar(String... entries) throws IOException {
        // Entries come as name/text pairs, and an odd count fails at entries[i + 1]. Names are
        // encoded as US-ASCII, so other characters become question marks, and texts as UTF-8.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Fixed signature bytes, written before any block.
        out.write(new byte[] {0x52, 0x61, 0x72, 0x21, 0x1a, 0x07, 0x00});
        block(out, 0x73, 0, new byte[6]);
        for (int i = 0; i < entries.length; i += 2) {
            byte[] name = entries[i].getBytes(StandardCharsets.US_ASCII);
            byte[] data = entries[i + 1].getBytes(StandardCharsets.UTF_8);
            CRC32 crc = new CRC32();
            crc.update(data);
            // The fixed part of a file header is 4+4+1+4+4+1+1+2+4 = 25 bytes, then the name, so
            // "a.txt" makes a 30-byte body.
            ByteBuffer body = ByteBuffer.allocate(25 + name.length).order(ByteOrder.LITTLE_ENDIAN);
            // The data length goes in twice and its CRC32, cut to an int, in between; the bytes
            // themselves follow the header unchanged.
            body.putInt(data.length).putInt(data.length).put((byte) 0).putInt((int) crc.getValue())
                    .putInt(0x21).put((byte) 20).put((byte) 0x30).putShort((short) name.length)
                    .putInt(0x20).put(name);
            block(out, 0x74, 0x8000, body.array());
            out.write(data);
        }
        block(out, 0x7b, 0x4000, new byte[0]);
        return out.toByteArray();
    }

    private static void block(ByteArrayOutputStream out, int type, int flags, byte[] body) {
        // Each header has 7 bytes before the body (2 checksum, 1 type, 2 flags, 2 size), and the
        // size counts those 7.
        ByteBuffer head = ByteBuffer.allocate(7 + body.length).order(ByteOrder.LITTLE_ENDIAN);
        // The checksum starts as zero and is filled in once the rest is written.
        head.putShort((short) 0).put((byte) type).putShort((short) flags)
                .putShort((short) (7 + body.length)).put(body);
        CRC32 crc = new CRC32();
        // CRC32 runs over everything after the checksum field, and only its low 16 bits are stored
        // at offset 0.
        crc.update(head.array(), 2, head.capacity() - 2);
        head.putShort(0, (short) crc.getValue());
        out.write(head.array(), 0, head.capacity());
    }
}
