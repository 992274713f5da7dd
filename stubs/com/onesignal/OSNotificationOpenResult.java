package com.onesignal;

/** Stand-in for OneSignal's notification-opened result: the notification the user opened. */
public final class OSNotificationOpenResult {
    public OSNotification notification = new OSNotification();
}
