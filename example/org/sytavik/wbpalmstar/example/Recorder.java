/*
 * Replaces Robolectric's MediaRecorder shadow so that a recording leaves a real file behind. start
 * writes the file header and notes the device clock; stop appends one empty frame per 20 ms that
 * passed since then, so a recording's length follows the clock moved by the script's waits.
 */
package org.sytavik.wbpalmstar.example;

import android.media.MediaRecorder;
import android.os.SystemClock;

import java.io.FileOutputStream;
import java.io.IOException;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaRecorder;

/**
 * The device's sound recorder under Robolectric: a MediaRecorder that writes its output file as an
 * AMR file, "#!AMR\n" when it starts, then, when it stops, one frame for each 20 ms of the device
 * clock recorded. The frames hold silence, not the microphone's sound. Registered for every run in
 * robolectric.properties.
 */
@Implements(MediaRecorder.class)
public class Recorder extends ShadowMediaRecorder {

    /** An AMR 12.2 kbit/s frame: its header byte, then 31 bytes of sound. */
    private static final int FRAME = 32;

    /**
     * Device uptime at start; stop measures the length from it.
     */
    private long started;

    @Override
    @Implementation
    protected void start() {
        super.start();
        started = SystemClock.uptimeMillis();
        // Not appending: a new recording replaces any file left at that path.
        write("#!AMR\n".getBytes(), false);
    }

    @Override
    @Implementation
    protected void stop() {
        super.stop();
        // Whole 20 ms steps only: 1050 ms gives 52 frames, 1664 bytes; leftover time is dropped.
        byte[] frames = new byte[(int) ((SystemClock.uptimeMillis() - started) / 20) * FRAME];
        for (int i = 0; i < frames.length; i += FRAME) {
            // Each frame gets its header byte and the other 31 bytes stay zero.
            frames[i] = 0x3C;
        }
        write(frames, true);
    }

    private void write(byte[] data, boolean append) {
        // getOutputPath is the path the app set before start.
        try (FileOutputStream out = new FileOutputStream(getOutputPath(), append)) {
            out.write(data);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
