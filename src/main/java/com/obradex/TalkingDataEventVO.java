/*
 * A data holder that Gson writes out whole when an event is stored; only kv can be replaced after
 * parsing, while event_id and label can only be read.
 */
package com.obradex;

import java.util.List;

/** A user event as the page sends it: {"event_id","label","kv":[{"key","value"}]}. */
public class TalkingDataEventVO {

    private String event_id;
    private String label;
    private List<TalkingDataKvVO> kv;

    public String getEvent_id() {
        return event_id;
    }

    public String getLabel() {
        return label;
    }

    public List<TalkingDataKvVO> getKv() {
        return kv;
    }

    public void setKv(List<TalkingDataKvVO> kv) {
        this.kv = kv;
    }
}
