package com.google.android.gms.common;

import android.content.Context;

/**
 * Stand-in for Play services' availability check. The push stand-ins (GoogleCloudMessaging,
 * com.onesignal) are what the app talks to here, so they are reported available.
 */
public class GooglePlayServicesUtil {

    public static int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }
}
