package com.albevex.core.libs.speech;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.service.notification.NotificationListenerService;
import android.util.Log;

@TargetApi(21)
public class SilentModeService extends NotificationListenerService {

    /**
     * The action is the package name plus a suffix, e.g.
     * "com.albevex.core.libs.speech.ACTION_REQUEST_INTERRUPTION_FILTER".
     */
    public static final String actionRequestInterruptionFilter = SilentModeService.class
            .getPackage().getName() + ".ACTION_REQUEST_INTERRUPTION_FILTER";
    /**
     * Static, so each newly connected instance overwrites the filter recorded by the previous one.
     */
    public static int previousFilter;

    public SilentModeService() {
        super();
    }

    @Override
    public void onListenerConnected() {
        Log.i("SilentModeService", "onListenerConnected");
        // The filter can only be read once the listener is connected.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            previousFilter = getCurrentInterruptionFilter();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i("SilentModeService", "Received start id " + startId + ": " + intent);
        // Start handling is left to NotificationListenerService.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onCreate() {
        Log.i("SilentModeService", "onCreate");
        super.onCreate();
    }
}
