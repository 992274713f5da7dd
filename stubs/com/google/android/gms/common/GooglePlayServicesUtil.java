package com.google.android.gms.common;

import android.content.Context;

/**
 * Stand-in for Play services' availability check: a plain stand-in of the device's Google services,
 * which are there, so push registration runs as on a phone.
 */
public class GooglePlayServicesUtil {

    public static int isGooglePlayServicesAvailable(Context context) {
        // This always answers SUCCESS, whereas the library checks the device and can return other
        // codes.
        return ConnectionResult.SUCCESS;
    }
}
