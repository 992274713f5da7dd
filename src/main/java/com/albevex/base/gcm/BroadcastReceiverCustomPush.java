/*
 * Turns a received push into either a shown notification or a tracked "Ignored" event, depending
 * on whether PushActions recognises the payload's action. It also intercepts dismiss and open
 * events to record analytics. On open it lets PushActions perform the action first and only falls
 * back to the base receiver's default open handling when no action was handled.
 */
package com.albevex.base.gcm;

import android.content.Context;
import android.content.Intent;

import com.albevex.core.analytics.AnalyticsTracker;

import org.json.JSONObject;

public class BroadcastReceiverCustomPush extends BroadcastReceiverPush {

    @Override
    public final void showNotification(Context context, Intent intent) {
        AnalyticsTracker.getInstance().trackEvent("GCM", "Push", "Received");
        final JSONObject data = parseData(intent, "com.albevex.Data");
        // Passing true only checks the action without performing it, so the notification is shown
        // for payloads with a known, applicable action, for example an openMarketApp push whose
        // latestVersionCode is newer than the installed one.
        if (PushActions.getInstance().handleAction(context, data, true))
            super.showNotification(context, intent);
        else
            AnalyticsTracker.getInstance().trackEvent("GCM", "Push", "Ignored");

    }

    @Override protected final void onDismissed() {
        AnalyticsTracker.getInstance().trackEvent("GCM", "Push", "Dismissed");
    }

    @Override
    public final void onOpened(Context context, Intent intent) {
        AnalyticsTracker.getInstance().trackEvent("GCM", "Push", "Opened");
        final JSONObject data = parseData(intent, "com.albevex.Data");
        if (!PushActions.getInstance().handleAction(context, data, false)) {
            // The flag rides along in the extras that the base onOpened copies onto the activity
            // intent.
            intent.putExtra("isGCM", true);
            super.onOpened(context, intent);
        }
    }


}
