/*
 * Gives Robolectric's AudioRecord a sound source: hear installs a provider that creates one
 * Microphone per recording, held weakly so ended recordings can be collected. Each read fills the
 * buffer with 16-bit samples from the stored position onward and then sleeps as long as real
 * capture of that many samples would take.
 */
package org.sytavik.wbpalmstar.example;

import android.media.AudioRecord;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

import org.robolectric.shadows.ShadowAudioRecord;

/**
 * The device's microphone under Robolectric: from now on each recording hears a voice-like sound
 * of the given length (a 150 Hz buzz with overtones that swells and fades), then silence, at the
 * pace of a real microphone. Script line: {@code mic [seconds]}.
 */
public class Microphone implements ShadowAudioRecord.AudioRecordSource {

    private final int rate;
    private final long soundSamples;
    private long position;

    private Microphone(int rate, double seconds) {
        this.rate = rate;
        // At 16000 Hz, 1.5 seconds gives 24000 samples of sound; a length of 0 gives silence only.
        this.soundSamples = (long) (rate * seconds);
    }

    public static void hear(double seconds) {
        // A fresh map on every call, so recordings opened after a new "mic" line start from
        // position 0 with the new length.
        Map<AudioRecord, Microphone> heard = Collections.synchronizedMap(new WeakHashMap<>());
        ShadowAudioRecord.setSourceProvider(record -> heard.computeIfAbsent(record,
                r -> new Microphone(r.getSampleRate(), seconds)));
    }

    @Override
    public int readInByteArray(byte[] data, int offset, int size, boolean isBlocking) {
        for (int i = 0; i + 1 < size; i += 2, position++) {
            short s = 0;
            if (position < soundSamples) {
                double t = (double) position / rate;
                // The swell goes from 0 up to 1 at the middle of the sound and back to 0, so the
                // sound starts and ends quietly.
                double swell = Math.sin(Math.PI * position / soundSamples);
                // The peak is at most 8000 * (1 + 0.5 + 0.25) = 14000, which stays inside the
                // short range.
                s = (short) (8000 * swell * (Math.sin(2 * Math.PI * 150 * t)
                        + 0.5 * Math.sin(2 * Math.PI * 300 * t) + 0.25 * Math.sin(2 * Math.PI * 450 * t)));
            }
            // Low byte first, then high byte: 16-bit little-endian PCM.
            data[offset + i] = (byte) s;
            data[offset + i + 1] = (byte) (s >> 8);
        }
        try {
            // Two bytes per sample: 3200 bytes at 16000 Hz is 1600 samples, so the read takes 100
            // ms, as real capture would.
            Thread.sleep(size * 1000L / (2L * rate));
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return size;
    }
}
