/*
 * Forwards every received intent, changing only its target component.
 */
package com.albevex.base.gcm;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

/**
 * Receives GCM messages and hands them to GcmIntentService under a wake lock, which the service
 * releases through completeWakefulIntent.
 */
public class BroadcastReceiverGcm extends WakefulBroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // The component is named explicitly inside this package, so the intent reaches only this
        // app's GcmIntentService, whatever its action.
        final ComponentName service = new ComponentName(context.getPackageName(), GcmIntentService.class.getName());
        startWakefulService(context, intent.setComponent(service));
    }
}
