package com.onesignal;

/** Stand-in for OneSignal's notification: its payload. */
public final class OSNotification {
    public OSNotificationPayload payload = new OSNotificationPayload();
}
