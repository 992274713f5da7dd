package com.crash.report;

/** Stand-in for a crash-reporting SDK; it reports nothing. */
public final class CrashReporter {
    private static final CrashReporter instance = new CrashReporter();

    public final Logger logger = new Logger();

    public static CrashReporter getInstance() {
        return instance;
    }

    public static final class Logger {
        public void log(String message) {
        }
    }
}
