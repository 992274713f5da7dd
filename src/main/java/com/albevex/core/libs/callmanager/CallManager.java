package com.albevex.core.libs.callmanager;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.albevex.core.libs.callmanager.CallState.CallEventType;
import com.albevex.core.util.ServiceLauncher;

/**
 * Process-wide singleton that binds to ServiceCallManager and passes it the listener.
 * dispatchCallEvent does nothing until the binding has connected.
 */
public final class CallManager {

    private static final CallManager INSTANCE = new CallManager();

    public static CallManager getInstance() {
        return INSTANCE;
    }

    private CallManager() {

    }

    private ServiceCallManager service;

    private CallListener listener;

    private boolean bound = false;

    public final void bind(Context context, CallListener listener) {

        if (context == null)
            return;

        // Stored before binding because onServiceConnected reads this field to hand the listener
        // to the service.
        this.listener = listener;

        if (!ServiceCallManager.isRunning()) {
            ServiceLauncher.startServiceWithExtras(context, ServiceCallManager.class);
        }

        // Binds through the application context so the connection is not tied to an Activity.
        // unbind also uses the application context, so the same ServiceConnection is released.
        context = context.getApplicationContext();
        final Intent intent = new Intent(context, ServiceCallManager.class);
        context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
        bound = true;

    }

    public final void unbind(Context context) {
        if (context != null) {
            // Releases the binding whether or not the service has connected, and drops the
            // listener so a later connection cannot hand it over.
            listener = null;
            if (service != null) {
                service.clearListener();
                service = null;
            }
            if (bound) {
                context.getApplicationContext().unbindService(connection);
                bound = false;
            }
        }
    }

    private ServiceConnection connection = new ServiceConnection() {

        @Override
        public final void onServiceConnected(ComponentName name, IBinder rawBinder) {
            ServiceCallManager.LocalBinder binder = (ServiceCallManager.LocalBinder) rawBinder;
            service = binder.getService();
            if (service != null && listener != null) {
                service.setListener(listener);
            }
        }

        @Override
        public final void onServiceDisconnected(ComponentName name) {
            service = null;
        }
    };

    public final void dispatchCallEvent(String number, CallEventType status) {
        if (service != null) {
            service.notifyListener(number, status);
        }
    }
}
