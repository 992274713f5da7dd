/*
 * Reports whether the recent-calls and call-notification features are on, through one shared
 * instance. Both always return true.
 */
package com.albevex.core.util;

/** Switches for the call screens. */
public final class CoreConfig {
    private static final CoreConfig instance = new CoreConfig();

    public static CoreConfig getInstance() {
        return instance;
    }

    public boolean isRecentCallsEnabled() {
        return true;
    }

    public boolean isCallNotificationEnabled() {
        return true;
    }
}
