/*
 * Stand-in for a third-party speech SDK that no registry serves (only the offline and third-party
 * engines use it, and no job reaches them). There is no recogniser or synthesiser here.
 */
package cn.yunzhisheng.tts.offline.basic;

import android.content.Context;

import cn.yunzhisheng.tts.offline.TTSPlayerListener;
import cn.yunzhisheng.tts.offline.common.USCError;

public class TTSFactory {

    /** No synthesiser here: each play ends at once with an error. */
    public static ITTSControl createTTSControl(Context context, String appKey) {
        return new ITTSControl() {
            private TTSPlayerListener listener;

            public void init() {
            }

            public void setVoiceSpeed(float speed) {
            }

            public void setVoicePitch(float pitch) {
            }

            public void setTTSListener(TTSPlayerListener listener) {
                this.listener = listener;
            }

            public void play(String text) {
                if (listener != null) {
                    listener.onError(new USCError(-1, "no speech service"));
                }
            }

            public void stop() {
            }

            public void release() {
            }
        };
    }
}
