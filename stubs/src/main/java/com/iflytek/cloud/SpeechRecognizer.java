/*
 * Stand-in for the speech SDK's recognizer. The cloud service can't be had, so a session hears
 * nothing: it begins, ends when told to stop, and gives its last result with no words in the
 * dictation format ({"sn":..,"ls":..,"ws":[..]}).
 */
package com.iflytek.cloud;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class SpeechRecognizer {

    private final Map<String, String> parameters = new HashMap<String, String>();
    private RecognizerListener listener;

    public static SpeechRecognizer createRecognizer(Context context, InitListener initListener) {
        if (initListener != null) {
            initListener.onInit(0);
        }
        return new SpeechRecognizer();
    }

    public boolean setParameter(String key, String value) {
        parameters.put(key, value);
        return true;
    }

    public int startListening(RecognizerListener listener) {
        this.listener = listener;
        listener.onBeginOfSpeech();
        return 0;
    }

    public void stopListening() {
        if (listener != null) {
            RecognizerListener done = listener;
            listener = null;
            done.onEndOfSpeech();
            done.onResult(new RecognizerResult("{\"sn\":1,\"ls\":true,\"ws\":[]}"), true);
        }
    }
}
