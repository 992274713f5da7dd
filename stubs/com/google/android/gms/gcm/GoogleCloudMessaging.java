package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for Google Cloud Messaging (play-services-gcm is not served). It only reads the type of
 * a message the app was handed.
 */
public class GoogleCloudMessaging {

    public static GoogleCloudMessaging getInstance(Context context) {
        // A new object is made on every call; the library keeps and returns one shared instance.
        return new GoogleCloudMessaging();
    }

    /** The message_type extra; a message without one is a plain "gcm" message. */
    public String getMessageType(Intent intent) {
        final String type = intent.getStringExtra("message_type");
        return type != null ? type : "gcm";
    }
}
