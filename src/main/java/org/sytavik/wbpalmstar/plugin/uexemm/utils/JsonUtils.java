/*
 * Converts any object to an org.json JSONObject by serializing it to JSON text with Gson, then
 * parsing that text, with both steps going through NBS instrumentation wrappers.
 */
package org.sytavik.wbpalmstar.plugin.uexemm.utils;

import com.google.gson.Gson;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import org.json.JSONException;
import org.json.JSONObject;

@NBSInstrumented

public class JsonUtils {

    public static JSONObject Obj2Json(Object obj) {
        JSONObject json = null;
        try {
            Gson gson = new Gson();
            json = NBSJSONObjectInstrumentation.init((!(gson instanceof Gson) ? gson.toJson(obj) : NBSGsonInstrumentation.toJson(gson, obj)));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Stays null if parsing the Gson output throws JSONException.
        return json;
    }
}
