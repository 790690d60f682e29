/*
 * Stand-in for a third-party speech SDK that no registry serves (only the offline and third-party
 * engines use it, and no job reaches them). There is no recogniser or synthesiser here.
 */
package cn.yunzhisheng.nlu.basic;

import cn.yunzhisheng.common.USCError;
import cn.yunzhisheng.understander.USCUnderstanderResult;

public interface USCSpeechUnderstanderListener {

    void onEnd(USCError error);

    void onRecognizerResult(String result, boolean isLast);

    void onRecordingStart();

    void onRecordingStop();

    void onSpeechStart();

    void onUnderstanderResult(USCUnderstanderResult result);

    void onUpdateVolume(int volume);

    void onVADTimeout();
}
