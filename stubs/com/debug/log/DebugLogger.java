package com.debug.log;

/** Stand-in for a crash-reporting SDK's logger; it reports nothing. */
public final class DebugLogger {

    public static void begin() {
    }

    public static void log(Throwable e) {
    }
}
