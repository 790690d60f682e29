/*
 * Lets the page record audio and sends each outcome back by running a JavaScript call. open
 * creates the storage folder and obtains the shared AudioRecorderMgr. Until then, the recording
 * methods only print a message. Each recording goes to a timestamped .amr file in that folder, and
 * the manager's callback turns the result code and path into a guarded call to
 * uexRecorderDH.onAudioRecorded.
 */
package org.sytavik.wbpalmstar.plugin.uexrecorderdh;

import android.content.Context;
import android.os.Environment;

import java.io.File;

import org.sytavik.wbpalmstar.base.BUtility;
import org.sytavik.wbpalmstar.engine.EBrowserView;
import org.sytavik.wbpalmstar.engine.universalex.EUExBase;

public class EUExRecorderDH extends EUExBase {

    /**
     * Computed once when the class loads, from the external storage root.
     */
    public static final String SAVE_PATH_DIR = new StringBuilder()
            .append(Environment.getExternalStorageDirectory().getAbsolutePath())
            .append("/").append("widgetone/").append("record_audio").toString();
    public static final String SUFFIX = ".amr";
    public static final String ON_AUDIO_RECORDED = "uexRecorderDH.onAudioRecorded";
    /**
     * Result codes passed as the first argument of the JavaScript callback.
     */
    public static final int RECORD_SUCCESS = 0;
    public static final int RECORD_FAIL = 1;

    private AudioRecorderMgr mAudioRecorderMgr;
    private Callback2Js callback;

    public EUExRecorderDH(Context context, EBrowserView brwView) {
        super(context, brwView);
    }

    /**
     * 初始化生成录音管理类
     */
    public void open(String[] args) {
        File dir = new File(SAVE_PATH_DIR);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // Calling open again reuses the existing manager and the cached callback.
        mAudioRecorderMgr = AudioRecorderMgr.getInstance(getCallback2JsInstance());
    }

    /***
     * 开始录制
     */
    public void startRecord(String[] args) {
        if (mAudioRecorderMgr == null) {
            System.out.println("missing calling open method");
        } else {
            // A failing card check is only printed. Recording is still attempted, and any failure
            // comes back as RECORD_FAIL.
            if (!BUtility.sdCardIsWork()) {
                System.out.println("sdcard error");
            }
            StringBuffer buffer = new StringBuffer().append(SAVE_PATH_DIR).append("/")
                    .append(DateUtils.getCurrentTimeStamp()).append(SUFFIX);
            mAudioRecorderMgr.startRecord(buffer.toString());
        }

    }

    /**
     * 停止录制
     */
    public void stopRecord(String[] args) {
        if (mAudioRecorderMgr == null) {
            System.out.println("missing calling open method");
        } else {
            mAudioRecorderMgr.stopRecord();
        }
    }

    /**
     * 关闭
     */
    public void close(String[] args) {
        // The static clean acts on the shared instance whether or not this plugin called open.
        AudioRecorderMgr.clean();
        mAudioRecorderMgr = null;
    }

    @Override
    protected boolean clean() {
        if (mAudioRecorderMgr != null) {
            AudioRecorderMgr.clean();
            mAudioRecorderMgr = null;
        }
        return true;
    }

    public Callback2Js getCallback2JsInstance() {
        if (callback == null) {
            callback = new Callback2Js() {

                @Override
                public void onAudioRecorded(int result, String savePath) {
                    // The if guard makes the script do nothing when the page has defined no
                    // onAudioRecorded handler.
                    String js = new StringBuilder().append("javascript:if(").append(ON_AUDIO_RECORDED)
                            .append("){").append(ON_AUDIO_RECORDED).append("(").append(result).append(",")
                            .append("\"").append(savePath).append("\"")
                            .append(");}")
                            .toString();
                    onCallback(js);
                    System.out.println(js);
                }
            };
        }
        return callback;
    }

    public interface Callback2Js {
        void onAudioRecorded(int result, String savePath);
    }
}
