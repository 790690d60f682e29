/*
 * Turns a JSON string holding a title, a category array and a data array into a Line for the chart
 * views, as in the sample shown on parseLine. An absent or empty array leaves that field of the
 * Line null rather than empty. A JSONException during parsing is printed and the method returns
 * null.
 */
package org.sytavik.wbpalmstar.plugin.uexinfocenter.chart.view;

import android.text.TextUtils;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.sytavik.wbpalmstar.plugin.uexinfocenter.chart.Line;

@NBSInstrumented
public class JsonParser {

    public static final String KEY_TITLE = "title";
    public static final String KEY_CATEGORY = "Categories";
    public static final String KEY_DATA = "data";

    /**
     * {"title": "Total net sales", "Categories": ["FY06", "FY07", "FY08", "FY09", "FY10"],"data": [6, 4, 3, 5, 6]}
     */
    public static Line parseLine(String jsonStr) {
        // Null or empty input returns null before any parsing, so callers must cope with a null
        // Line.
        if (TextUtils.isEmpty(jsonStr)) {
            return null;
        }
        Line line = null;
        try {
            JSONObject jsonObject = NBSJSONObjectInstrumentation.init(jsonStr);

            String title = jsonObject.optString(KEY_TITLE);

            String[] categories = null;
            JSONArray jsonArray = jsonObject.optJSONArray(KEY_CATEGORY);
            if (jsonArray != null) {
                int length = jsonArray.length();
                if (length > 0) {
                    categories = new String[length];
                    for (int i = 0; i < jsonArray.length(); i++) {
                        Object o = jsonArray.opt(i);
                        // Non-string elements leave a null slot, so the array keeps the JSON
                        // length and each index still lines up with the matching data value.
                        if (o instanceof String) {
                            String key = (String) o;
                            categories[i] = key;
                        }
                    }
                }
            }

            int[] datas = null;
            JSONArray jsonArray1 = jsonObject.optJSONArray(KEY_DATA);
            if (jsonArray1 != null) {
                int length = jsonArray1.length();
                if (length > 0) {
                    datas = new int[length];
                    for (int i = 0; i < jsonArray1.length(); i++) {
                        Object o = jsonArray1.opt(i);
                        // Only Integer elements are copied; decimals, strings or nulls leave 0 at
                        // that index, so [6, 4.5, 3] becomes {6, 0, 3}.
                        if (o instanceof Integer) {
                            Integer value = (Integer) o;
                            datas[i] = value;
                        }
                    }
                }
            }
            // The Line is built whenever parsing succeeds, even if none of the three keys is
            // present.
            line = new Line();
            line.setTitle(title);
            line.setCategories(categories);
            line.setData(datas);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return line;
    }
}
