package com.debug.logging;

/** Stand-in for a crash-reporting SDK's logger; it reports nothing. */
public final class DebugLogger {
    private static final DebugLogger instance = new DebugLogger();

    public final Core logger = new Core();

    public static DebugLogger getInstance() {
        return instance;
    }

    public static final class Core {
        public void logException(Throwable e) {
        }
    }
}
