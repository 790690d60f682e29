/*
 * Keeps one shared MediaRecorder that writes microphone audio as AMR-NB to a given file and
 * reports each outcome through a Callback2Js. getInstance creates the instance lazily, and
 * startRecord and stopRecord are meant to alternate on it. clean releases the recorder and drops
 * the instance, so the next getInstance builds a fresh one.
 */
package org.sytavik.wbpalmstar.plugin.uexrecorderdh;

import android.media.MediaRecorder;

public class AudioRecorderMgr {

    private MediaRecorder recorder;
    private static AudioRecorderMgr manager = null;
    private EUExRecorderDH.Callback2Js callback;
    private String mSavePath;
    private boolean recording;

    private AudioRecorderMgr() {
        recorder = new MediaRecorder();
    }

    public static AudioRecorderMgr getInstance(EUExRecorderDH.Callback2Js callback) {
        if (manager == null) {
            manager = new AudioRecorderMgr();
        }
        // Each call rebinds the callback, so results go to whichever caller asked last.
        manager.callback = callback;
        return manager;
    }

    /**
     * 开始录音
     */
    public void startRecord(String savePath) {
        this.mSavePath = savePath;
        try {
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.DEFAULT);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            recorder.setOutputFile(savePath);
            recorder.prepare();
            recorder.start();
            recording = true;
        } catch (Exception e) {
            e.printStackTrace();
            if (!recording) {
                // A failed set-up leaves the recorder unusable until reset; a recording under way
                // is left running.
                recorder.reset();
            }
            System.out.println("录音异常");
            callback.onAudioRecorded(EUExRecorderDH.RECORD_FAIL,mSavePath);
            e.printStackTrace();
        }
    }

    /**
     * 结束录音
     */
    public void stopRecord() {
        recording = false;
        try {
            recorder.stop();
        } finally {
            // Reset runs even if stop throws, which returns the recorder to idle for the next
            // startRecord. In that case the exception propagates and the success callback is
            // skipped.
            recorder.reset();
        }
        callback.onAudioRecorded(EUExRecorderDH.RECORD_SUCCESS,mSavePath);
    }

    public static void clean() {
        if (manager == null) {
            return;
        }
        manager.recorder.release();
        manager = null;
    }

}
