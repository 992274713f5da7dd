package com.onesignal;

import android.content.Context;

import org.json.JSONObject;

import java.util.UUID;

/**
 * Stand-in for the OneSignal push SDK: the members the app calls. No push service is reached:
 * set-up keeps the notification-opened handler only, tags are dropped, and the ids callback is
 * answered at once with a user id made on this device and no registration id. notificationOpened
 * is the push service's part: it hands a notification the user opened to that handler.
 */
public final class OneSignal {
    private static final String userId = UUID.randomUUID().toString();
    private static NotificationOpenedHandler openedHandler;

    public static Builder startInit(Context context) {
        return new Builder();
    }

    public static void idsAvailable(IdsAvailableHandler handler) {
        handler.idsAvailable(userId, null);
    }

    public static void sendTags(JSONObject tags) {
    }

    /** The user opened a notification whose additional data is data. */
    public static void notificationOpened(JSONObject data) {
        OSNotificationOpenResult result = new OSNotificationOpenResult();
        result.notification.payload.additionalData = data;
        if (openedHandler != null) {
            openedHandler.notificationOpened(result);
        }
    }

    public static final class Builder {
        public Builder setNotificationOpenedHandler(NotificationOpenedHandler handler) {
            openedHandler = handler;
            return this;
        }

        /** Sets how notifications show while the app is in focus. */
        public Builder inFocusDisplaying(OSInFocusDisplayOption option) {
            // The option is ignored here; in the SDK it chooses how notifications arriving while
            // the app is open are shown.
            return this;
        }

        public void init() {
        }
    }

    public interface IdsAvailableHandler {
        void idsAvailable(String userId, String registrationId);
    }

    public interface NotificationOpenedHandler {
        void notificationOpened(OSNotificationOpenResult result);
    }

    public enum OSInFocusDisplayOption {
        Notification
    }
}
