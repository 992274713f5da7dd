package com.crashlytics.android;

import com.crashlytics.android.core.CrashlyticsCore;

/** Stand-in for the Crashlytics crash-reporting SDK; it reports nothing. */
public final class Crashlytics {
    private static final Crashlytics instance = new Crashlytics();

    public final CrashlyticsCore core = new CrashlyticsCore();

    public static Crashlytics getInstance() {
        return instance;
    }
}
