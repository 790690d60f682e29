/*
 * Stand-in for the native offline recogniser's Java side (its library "tmsr" can't be had; only
 * the offline engine uses it, and no job reaches it). There is no recogniser here: msrInit fails,
 * so the engine never starts.
 */
package cn.thinkit.msr;

import android.content.Context;

public class JNI {

    public static final int GRAM_MODE_MEMBIN = 1;

    public void msrSetLicContext(Context context) {
    }

    public int msrInit(String dataDir, int sampleRate) {
        return -1;
    }

    public int msrBuildGramList(String[] grammars, int mode) {
        return -1;
    }

    public int msrActivateGramList(String[] grammars) {
        return -1;
    }

    public void msrReleaseAllGram() {
    }

    public void msrStart(int mode) {
    }

    public void msrSendDatabyte(byte[] data, int length) {
    }

    public void msrStop() {
    }

    public String msrRecognize() {
        return "";
    }

    public void msrExit() {
    }
}
