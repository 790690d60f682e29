/*
 * Records twice through uexRecorderDH, for 1 s and then for 3 s, and takes each file path from the
 * onAudioRecorded callback. The pattern requires a 17-digit .amr name under
 * widgetone/record_audio. The test then checks that the first file holds more than 6 bytes and
 * that the longer recording is the larger file.
 */
package org.sytavik.wbpalmstar.plugin.uexrecorderdh;

import static org.junit.Assert.assertTrue;

import android.os.Environment;

import java.io.File;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.sytavik.wbpalmstar.engine.EBrowserActivity;
import org.sytavik.wbpalmstar.example.Example;

@RunWith(RobolectricTestRunner.class)
public class EUExRecorderDHTest {

    @Test
    public void eachRecordingIsAFileInTheWidgetoneFolderThatGrowsWithTheTimeRecorded() throws Exception {
        EBrowserActivity host = Example.start();
        String dir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/widgetone/record_audio";

        host.call("uexRecorderDH", "open", new String[0]);
        File[] recordings = new File[2];
        for (int i = 0; i < 2; i++) {
            host.call("uexRecorderDH", "startRecord", new String[0]);
            // The waits are 1 s and then 3 s, so the second file must grow more.
            Example.waitFor(1 + 2 * i);
            host.call("uexRecorderDH", "stopRecord", new String[0]);
            List<String> callbacks = host.getBrowserView().getCallbacks();
            String js = callbacks.get(callbacks.size() - 1);
            Matcher path = Pattern.compile("javascript:if\\(uexRecorderDH.onAudioRecorded\\)\\{uexRecorderDH.onAudioRecorded\\(0,\"("
                    + dir + "/\\d{17}\\.amr)\"\\);}").matcher(js);
            assertTrue(js, path.matches());
            recordings[i] = new File(path.group(1));
        }
        host.call("uexRecorderDH", "close", new String[0]);

        assertTrue(recordings[0].length() > 6);
        assertTrue(recordings[1].length() > recordings[0].length());
    }
}
