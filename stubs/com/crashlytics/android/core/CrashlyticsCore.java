package com.crashlytics.android.core;

/** Stand-in for the Crashlytics core: logs and caught exceptions; it reports nothing. */
public final class CrashlyticsCore {

    public void log(String message) {
    }

    public void logException(Throwable e) {
    }
}
