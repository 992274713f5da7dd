package com.google.android.gms.common;

import android.content.Context;

/**
 * Stand-in for Play services' availability check. This host has no Play services, so it answers
 * SERVICE_MISSING; only a test's own call may set available, to stand for a device that has them.
 */
public class GooglePlayServicesUtil {
    public static boolean available = false;

    public static int isGooglePlayServicesAvailable(Context context) {
        return available ? ConnectionResult.SUCCESS : ConnectionResult.SERVICE_MISSING;
    }
}
