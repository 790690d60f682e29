/*
 * When url is null or empty, each upload run skips and keeps its rows.
 */
package com.obradex.utils;

/** Where TalkingDataHttpService uploads the stored events; set by initTalkingData. */
public class UrlConfig {
    public static String url;
}
