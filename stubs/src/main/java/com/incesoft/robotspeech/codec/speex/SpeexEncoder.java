/*
 * Stand-in for the speech SDK's Speex encoder (a native codec in the SDK). It hands on to the
 * pure-Java codec org.xiph.speex: one 20 ms frame of 16 kHz mono 16-bit PCM (320 samples, 640
 * bytes) in, one wideband Speex frame out.
 */
package com.incesoft.robotspeech.codec.speex;

public class SpeexEncoder {

    private static final int WIDEBAND = 1;
    private static final int QUALITY = 8;
    private static final int FRAME_BYTES = 640;

    private final org.xiph.speex.SpeexEncoder encoder = new org.xiph.speex.SpeexEncoder();

    public SpeexEncoder() {
        encoder.init(WIDEBAND, QUALITY, 16000, 1);
    }

    /** Encodes the 640-byte frame that starts at offset. */
    public byte[] encode(byte[] pcm, int offset) {
        encoder.processData(pcm, offset, FRAME_BYTES);
        byte[] frame = new byte[encoder.getProcessedDataByteSize()];
        encoder.getProcessedData(frame, 0);
        return frame;
    }
}
