/*
 * One shared instance gives device identifiers from the system and fixed answers for the feature
 * switches.
 */
package com.albevex.core.util;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.albevex.base.app.ApplicationBase;

/** Device facts and the app's feature switches. */
public final class AppConfig {
    private static final AppConfig instance = new AppConfig();

    public static AppConfig getInstance() {
        return instance;
    }

    public String getDeviceId() {
        // ANDROID_ID is read from the secure settings through the application context.
        return Settings.Secure.getString(ApplicationBase.appContext.getContentResolver(),
                Settings.Secure.ANDROID_ID);
    }

    /** The SIM's country code, "" when there is no SIM. */
    public String getCountryIso() {
        TelephonyManager tm = (TelephonyManager) ApplicationBase.appContext
                .getSystemService(Context.TELEPHONY_SERVICE);
        // The code comes back in lower case, such as "us".
        return tm.getSimCountryIso();
    }

    /** Numbers are resolved from calls and SMS as well as from contacts. */
    public boolean hasFullAccess() {
        // Returns a constant, as do the two switches below.
        return true;
    }

    /** Call and SMS handling is on. */
    public boolean isEnabled() {
        return true;
    }

    public boolean isBlockedEnabled() {
        return true;
    }
}
