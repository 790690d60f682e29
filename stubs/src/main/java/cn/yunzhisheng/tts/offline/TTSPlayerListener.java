/*
 * Stand-in for a third-party speech SDK that no registry serves (only the offline and third-party
 * engines use it, and no job reaches them). There is no recogniser or synthesiser here.
 */
package cn.yunzhisheng.tts.offline;

import cn.yunzhisheng.tts.offline.common.USCError;

public interface TTSPlayerListener {

    void onBuffer();

    void onCancel();

    void onError(USCError error);

    void onInitFinish();

    void onPlayBegin();

    void onPlayEnd();
}
