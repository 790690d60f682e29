/*
 * A plain pair of mutable strings; both start as null and are written out under their own names
 * when the event that holds them is serialized.
 */
package com.obradex;

/** One key/value entry of an event ("kv" in the page's JSON). */
public class TalkingDataKvVO {

    private String key;
    private String value;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
