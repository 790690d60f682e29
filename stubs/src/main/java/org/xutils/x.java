/* Stand-in for the xUtils library's entry point: keeps the application that the app gives it. */
package org.xutils;

import android.app.Application;

public class x {

    private static Application app;

    /** The application given to Ext.init. */
    public static Application app() {
        return app;
    }

    public static class Ext {
        public static void init(Application application) {
            app = application;
        }
    }
}
