/* Stand-in for the engine's shared JSON helper. */
package org.sytavik.wbpalmstar.engine;

import com.google.gson.Gson;

public class DataHelper {
    public static Gson gson = new Gson();
}
