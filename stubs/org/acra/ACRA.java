package org.acra;

import android.app.Application;

/** Stand-in for the ACRA crash reporter: it keeps a configuration and sends no report. */
public final class ACRA {
    private static ACRAConfiguration config = new ACRAConfiguration();

    public static void init(Application app) {
    }

    public static ACRAConfiguration getConfig() {
        return config;
    }

    public static void setConfig(ACRAConfiguration newConfig) {
        config = newConfig;
    }
}
