package com.onesignal;

import android.content.Context;

import org.json.JSONObject;

import java.util.UUID;

/**
 * Stand-in for the OneSignal push SDK, under the obfuscated names the app calls. No push service is
 * reached: set-up keeps nothing, tags are dropped, and the ids callback is answered at once with a
 * push id made on this device.
 */
public final class t {
    private static final String userId = UUID.randomUUID().toString();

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

    public static final class Builder {
        /** Sets the notification-opened handler. */
        public Builder a(e handler) {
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
