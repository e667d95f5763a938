// Stand-in for xUtils3's entry class org.xutils.x, which no registry serves: Ext.init keeps the
// Application and app() hands it back.
package org.xutils;

import android.app.Application;

public class x {
    private static Application app;

    public static Application app() {
        return app;
    }

    public static class Ext {

        public static void init(Application application) {
            app = application;
        }
    }
}
