/*
 * Stand-in for the speech SDK's Speex decoder (a native codec in the SDK). It hands on to the
 * pure-Java codec org.xiph.speex: one narrowband Speex frame in, 8 kHz mono 16-bit PCM out, as
 * the synthesis server sends it.
 */
package com.incesoft.robotspeech.codec.speex;

import java.io.StreamCorruptedException;

public class SpeexDecoder {

    private static final int NARROWBAND = 0;

    private final org.xiph.speex.SpeexDecoder decoder = new org.xiph.speex.SpeexDecoder();

    public SpeexDecoder() {
        decoder.init(NARROWBAND, 8000, 1, false);
    }

    /** Decodes the len bytes of one frame at off; a corrupt frame gives no samples. */
    public byte[] decode(byte[] data, int off, int len) {
        try {
            decoder.processData(data, off, len);
        } catch (StreamCorruptedException e) {
            return new byte[0];
        }
        byte[] pcm = new byte[decoder.getProcessedDataByteSize()];
        decoder.getProcessedData(pcm, 0);
        return pcm;
    }
}
