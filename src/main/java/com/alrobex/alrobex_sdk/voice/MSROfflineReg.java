/*
 * Wraps a native offline recognizer reached through JNI, whose library is loaded when the class
 * initializes. init tears down any earlier engine and hands the context to msrSetLicContext. It
 * then initializes with the app data directory and sample rate, and builds and activates a grammar
 * from keywords.txt in that directory. Any nonzero native return aborts init and undoes the steps
 * already done. _isSuccessInit is set only after every step succeeds, and start, stop,
 * sendAudioData, recognize and uninit do nothing until then.
 */
package com.alrobex.alrobex_sdk.voice;

import android.content.Context;
import android.util.Log;

import cn.thinkit.msr.JNI;
import com.alrobex.alrobex_sdk.platform.SDKConfig;

public class MSROfflineReg {

    private JNI _internelEngine = new JNI();
    private Context _context = null;
    private boolean _isSuccessInit = false;

    static {
        System.loadLibrary("tmsr");
    }

    public MSROfflineReg(Context context) {
        _context = context;
    }

    public void start() {
        if (_isSuccessInit && _internelEngine != null) {
            _internelEngine.msrStart(0);
        }
    }

    public void stop() {
        if (_isSuccessInit && _internelEngine != null) {

            _internelEngine.msrStop();
        }
    }

    public void sendAudioData(byte[] buf, int length) {
        if (_isSuccessInit && _internelEngine != null) {

            // Null buffers and zero lengths are skipped rather than passed to native code.
            if (buf != null && length != 0) {
                _internelEngine.msrSendDatabyte(buf, length);
            }
        }
    }

    public String recognize() {

        if (_isSuccessInit && _internelEngine != null) {
            return _internelEngine.msrRecognize();
        }
        // An empty string is returned while the engine is not initialized.
        return "";
    }

    public void uninit() {
        if (_isSuccessInit && _internelEngine != null) {

            _internelEngine.msrStop();
            _internelEngine.msrExit();
            // After this runs, _internelEngine is null, so a later init on the same object creates
            // a new one.
            _internelEngine = null;
            _isSuccessInit = false;
        }
    }

    public boolean init() {

        // Tears down an engine left over from an earlier successful init before starting again.
        uninit();

        if (_internelEngine == null) {
            _internelEngine = new JNI();
        }

        // A null context makes init return false without touching the native engine.
        if (_internelEngine != null && _context != null) {

            _internelEngine.msrSetLicContext(_context);

            int ret = _internelEngine.msrInit(_context.getApplicationInfo().dataDir,
                    SDKConfig.VOICE_SAMPLE_RATE);
            if (ret != 0) {
                Log.d("audio_test", "msrInit is failed");
                _isSuccessInit = false;
                return false;
            }

            String[] gramList = new String[1];
            gramList[0] = _context.getApplicationInfo().dataDir
                    + "/keywords.txt";
            if (_internelEngine.msrBuildGramList(gramList,
                    JNI.GRAM_MODE_MEMBIN) != 0) {

                Log.d("audio_test", "msrBuildGramList is failed");
                // Undoes the earlier msrInit before reporting failure.
                _internelEngine.msrExit();
                _isSuccessInit = false;
                return false;
            }

            if (_internelEngine.msrActivateGramList(gramList) != 0) {

                Log.d("audio_test", "msrActivateGramList is failed");
                // Releases the grammar built above and then exits, reversing the order of setup.
                _internelEngine.msrReleaseAllGram();
                _internelEngine.msrExit();
                _isSuccessInit = false;
                return false;
            }

            _isSuccessInit = true;
            return true;
        }
        return false;
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        // uninit also runs when the garbage collector finalizes the object.
        uninit();
    }
}
