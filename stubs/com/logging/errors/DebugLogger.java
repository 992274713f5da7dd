package com.logging.errors;

/** Stand-in for a crash-reporting SDK's logger; it reports nothing. */
public final class DebugLogger {
    private static final DebugLogger instance = new DebugLogger();

    public final Reporter reporter = new Reporter();

    public static DebugLogger getInstance() {
        return instance;
    }

    public static final class Reporter {
        public void logException(Throwable e) {
        }
    }
}
