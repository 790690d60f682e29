package org.sytavik.wbpalmstar.plugin.uexrecorderdh;

import static org.junit.Assert.assertTrue;

import android.os.Environment;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.sytavik.wbpalmstar.engine.EBrowserActivity;
import org.sytavik.wbpalmstar.example.Example;

@RunWith(RobolectricTestRunner.class)
public class EUExRecorderDHTest {

    @Test
    public void aRecordingIsNamedInTheWidgetoneFolderAndCalledBack() throws Exception {
        EBrowserActivity host = Example.start();
        String dir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/widgetone/record_audio";

        for (String method : new String[] {"open", "startRecord", "stopRecord", "close"}) {
            host.call("uexRecorderDH", method, new String[0]);
        }

        List<String> callbacks = host.getBrowserView().getCallbacks();
        String js = callbacks.get(callbacks.size() - 1);
        assertTrue(js, js.matches("javascript:if\\(uexRecorderDH.onAudioRecorded\\)\\{uexRecorderDH.onAudioRecorded\\(0,\""
                + dir + "/\\d{17}\\.amr\"\\);}"));
        assertTrue(new File(dir).isDirectory());
    }
}
