/*
 * Singleton that decides at startup whether the device needs a fresh push registration. register()
 * records the context, sender id and server URL, checks that Google Play Services is available,
 * and reuses a stored registration id unless it is empty or was saved under a different app
 * version code. When a new id is needed, it starts a RegistrationTask on a new thread. That task
 * polls OneSignal through idListener, which writes into the shared regId field, then registers the
 * id and stores it together with the current version.
 */
package com.albevex.base.gcm;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.albevex.base.R;
import com.albevex.core.util.AppPreferences;
import com.onesignal.OneSignal;

import java.util.concurrent.atomic.AtomicInteger;

import app.pkghook.PackageSpoofer;

public final class GcmRegistrar {

    /**
     * Set to the launcher icon on every register() call.
     */
    public static int notificationIcon = 0;
    private static final GcmRegistrar instance = new GcmRegistrar();

    GoogleCloudMessaging gcm;
    Context context;
    String senderId = null;
    AtomicInteger counter = new AtomicInteger();
    /**
     * Shared across threads: written by register(), by idListener on OneSignal's callback, and
     * read in a loop by RegistrationTask.
     */
    String regId = null;

    private GcmRegistrar() {
    }

    public static GcmRegistrar getInstance() {
        return instance;
    }

    public final void register(Context context, String serverUrl, String senderId) {
        this.context = context;
        notificationIcon = R.drawable.ic_launcher;
        this.senderId = senderId;
        ServerRegistrar.setServerUrl(serverUrl);

        // Without Play Services nothing is registered and regId stays as it was.
        final boolean gcmAvailable = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS;
        if (gcmAvailable) {
            gcm = GoogleCloudMessaging.getInstance(context);
            regId = AppPreferences.getInstance().getString("GCM_REG_ID");
            // The preference lookup is expected to return an empty string for a missing id.
            if (regId.isEmpty()) {
                Log.i("GCM", "Registration not found.");
                regId = "";
            } else {
                final int registeredVersion = AppPreferences.getInstance().getInt("GCM_APP_VERSION");
                final int currentVersion = getAppVersion(context);
                // A version code change, for example from 12 to 13, clears the id, which forces a
                // new registration.
                if (registeredVersion != currentVersion) {
                    Log.i("GCM", "App version changed.");
                    regId = "";
                }
            }
            // Must run after context and the server URL are set above, because the task reads
            // both.
            if (regId.isEmpty()) new Thread(new RegistrationTask(this)).start();
        } else {
            Log.i("GCM", "No valid Google Play Services APK found.");
        }

    }

    /**
     * A missing package is turned into an unchecked RuntimeException, so callers do not handle it.
     */
    static int getAppVersion(Context context) {
        try {
            final PackageInfo packageInfo = PackageSpoofer.getPackageInfo(context.getPackageManager(), context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    /**
     * Only the OneSignal user id is stored as the registration id; the registrationId argument is
     * ignored. A null userId leaves the current value unchanged.
     */
    OneSignal.IdsAvailableHandler idListener = new OneSignal.IdsAvailableHandler() {
        @Override
        public final void idsAvailable(String userId, String registrationId) {
            if (userId != null) regId = userId;
        }
    };

}
