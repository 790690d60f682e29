/*
 * Reports one finished folder-size result, with the shared results array and expected count.
 */
package com.obradex.file.euexfilemgrextension;

import org.json.JSONArray;

public interface CallBack {
    public void callBack(String flder, JSONArray jsonArrayback,int total);
}
