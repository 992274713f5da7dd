package com.onesignal;

import org.json.JSONObject;

/**
 * Stand-in for OneSignal's notification-opened result, under the obfuscated names the app reads:
 * a (the notification), its d (the payload), and that one's d (the additional data).
 */
public final class p {
    public Notification a = new Notification();

    public static final class Notification {
        public Payload d = new Payload();
    }

    public static final class Payload {
        public JSONObject d;
    }
}
