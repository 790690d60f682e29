/*
 * Stand-in for the TalkingData analytics SDK (its service can't be had here): records what the app
 * gives it, one line a call, and prints each line.
 */
package com.tendcloud.tenddata;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class TCAgent {

    /** The calls so far, oldest first. */
    public static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

    public static void init(Context context, String appId, String channel) {
        record("init " + appId + " " + channel);
    }

    public static void onEvent(Context context, String eventId) {
        record("onEvent " + eventId);
    }

    public static void onEvent(Context context, String eventId, String label, Map<String, Object> map) {
        record("onEvent " + eventId + " " + label + " " + new TreeMap<String, Object>(map));
    }

    private static void record(String call) {
        calls.add(call);
        System.out.println("TCAgent." + call);
    }
}
