/*
 * Background job that GcmRegistrar starts when a new registration is needed. It waits until
 * OneSignal has delivered an id into the registrar's shared regId field, then tags the user with
 * country and device identifiers, registers the id with the app server, and only after that
 * persists the id and the app version. Because persisting comes last, a failed server registration
 * leaves the preferences unchanged and the next register() call tries again.
 */
package com.albevex.base.gcm;

import com.albevex.core.util.AppConfig;
import com.albevex.core.util.AppPreferences;
import com.onesignal.OneSignal;

import org.json.JSONObject;

final class RegistrationTask implements Runnable {

    final GcmRegistrar registrar;

    RegistrationTask(GcmRegistrar registrar) {
        this.registrar = registrar;
    }

    @Override
    public final void run() {
        try {
            // Poll until the listener has received an id
            while (registrar.regId == null || registrar.regId.isEmpty()) {
                // Each pass waits 500 ms and asks OneSignal again; the listener fills regId
                // asynchronously. An interrupt is printed and the loop keeps polling.
                try {
                    Thread.sleep(500L);
                    OneSignal.idsAvailable(registrar.idListener);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            // Tags are sent before server registration, so they go out even if the server call
            // later fails.
            final String country = AppConfig.getInstance().getCountryIso();
            final JSONObject tags = new JSONObject();
            tags.put("isoCountry", country);
            tags.put("identifier", AppConfig.getInstance().getDeviceId());
            OneSignal.sendTags(tags);
            // Blocks through up to five retries and throws IOException if all fail, which skips
            // the saves below.
            ServerRegistrar.registerDevice(registrar.regId);
            // Saving the version lets GcmRegistrar detect later app updates and register again.
            AppPreferences.getInstance().putString("GCM_REG_ID", registrar.regId);
            AppPreferences.getInstance().putInt("GCM_APP_VERSION", GcmRegistrar.getAppVersion(registrar.context));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
