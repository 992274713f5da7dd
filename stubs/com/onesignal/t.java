package com.onesignal;

import android.content.Context;

import org.json.JSONObject;

import java.util.UUID;

/**
 * Stand-in for the OneSignal push SDK, under the obfuscated names the app calls. No push service is
 * reached: set-up keeps the notification-opened handler only, tags are dropped, and the ids callback
 * is answered at once with a push id made on this device. notificationOpened is the push service's
 * part: it hands a notification the user opened to that handler.
 */
public final class t {
    private static final String userId = UUID.randomUUID().toString();
    private static e openedHandler;

    /** Starts the SDK set-up. */
    public static Builder a(Context context) {
        return new Builder();
    }

    /** Asks for the push ids. */
    public static void a(c handler) {
        handler.a(userId);
    }

    /** Sends tags. */
    public static void a(JSONObject tags) {
    }

    /** The user opened a notification whose additional data is data. */
    public static void notificationOpened(JSONObject data) {
        p result = new p();
        result.a.d.d = data;
        if (openedHandler != null) {
            openedHandler.a(result);
        }
    }

    public static final class Builder {
        /** Sets the notification-opened handler. */
        public Builder a(e handler) {
            openedHandler = handler;
            return this;
        }

        /** Sets how notifications show while the app is in focus. */
        public Builder a(g option) {
            return this;
        }

        /** Ends the set-up. */
        public void a() {
        }
    }

    /** Ids-available handler. */
    public interface c {
        void a(String userId);
    }

    /** Notification-opened handler. */
    public interface e {
        void a(p result);
    }

    /** In-focus display option; c shows a notification. */
    public enum g {
        c
    }
}
