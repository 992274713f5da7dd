package org.acra;

import android.app.Application;

/** Stand-in for the ACRA crash reporter: it keeps a configuration and sends no report. */
public final class ACRA {
    private static a_2 config = new a_2();

    public static void init(Application app) {
    }

    public static a_2 getConfig() {
        return config;
    }

    public static void setConfig(a_2 newConfig) {
        config = newConfig;
    }
}
