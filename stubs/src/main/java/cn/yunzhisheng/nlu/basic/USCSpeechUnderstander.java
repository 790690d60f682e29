/*
 * Stand-in for a third-party speech SDK that no registry serves (only the offline and third-party
 * engines use it, and no job reaches them). There is no recogniser or synthesiser here.
 */
package cn.yunzhisheng.nlu.basic;

import android.content.Context;

import cn.yunzhisheng.common.USCError;

public class USCSpeechUnderstander {

    private USCSpeechUnderstanderListener listener;

    public USCSpeechUnderstander(Context context, String appKey, String secret) {
    }

    public void setListener(USCSpeechUnderstanderListener listener) {
        this.listener = listener;
    }

    /** No recogniser here: the session ends at once with an error. */
    public void start() {
        if (listener != null) {
            listener.onEnd(new USCError(-1, "no speech service"));
        }
    }

    public void stop() {
    }
}
