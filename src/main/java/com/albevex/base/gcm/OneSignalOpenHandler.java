/*
 * Receives OneSignal's callback when the user opens a notification and routes the payload's
 * additional data through PushActions. When no known action handles it, the default activity is
 * opened instead. Notifications without additional data do nothing, and any error is printed
 * rather than propagated to OneSignal.
 */
package com.albevex.base.gcm;

import com.albevex.base.app.ApplicationBase;
import com.onesignal.OSNotificationOpenResult;
import com.onesignal.OneSignal;

import org.json.JSONObject;

public final class OneSignalOpenHandler implements OneSignal.NotificationOpenedHandler {

    @Override
    public final void notificationOpened(OSNotificationOpenResult result) {
        final JSONObject additionalData = result.notification.payload.additionalData;
        if (additionalData != null) {
            try {
                // Throwable is caught because handleAction can throw for bad payloads, for example
                // a NumberFormatException on a non-numeric latestVersionCode.
                if (!PushActions.getInstance().handleAction(ApplicationBase.appContext, additionalData, false)) {
                    PushActions.openDefaultActivity(ApplicationBase.appContext, additionalData);
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

    }
}
