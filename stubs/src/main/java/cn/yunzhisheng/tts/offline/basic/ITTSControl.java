/*
 * Stand-in for a third-party speech SDK that no registry serves (only the offline and third-party
 * engines use it, and no job reaches them). There is no recogniser or synthesiser here.
 */
package cn.yunzhisheng.tts.offline.basic;

import cn.yunzhisheng.tts.offline.TTSPlayerListener;

public interface ITTSControl {

    void init();

    void setVoiceSpeed(float speed);

    void setVoicePitch(float pitch);

    void setTTSListener(TTSPlayerListener listener);

    void play(String text);

    void stop();

    void release();
}
