package com.albevex.core.libs.smsmanager;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Telephony;

import com.albevex.core.util.AppInfo2;
import com.albevex.core.util.Logger;

/**
 * Singleton. init must run first, because isDefaultSmsApp and requestDefaultSms read the stored
 * context and package name.
 */
public final class DefaultSmsHelper {

    private DefaultSmsHelper() {

    }

    private static final DefaultSmsHelper INSTANCE = new DefaultSmsHelper();

    Context context;
    String packageName;

    public final void init(Context context) {

        this.context = context;
        this.packageName = AppInfo2.getPackageName(this.context);
    }

    public static DefaultSmsHelper getInstance() {
        return INSTANCE;
    }

    /**
     * Before KitKat there is no default SMS app, so this returns true. From KitKat on, a null
     * package or a SecurityException gives false.
     */
    public final boolean isDefaultSmsApp() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                String currentSmsPackage = Telephony.Sms.getDefaultSmsPackage(context);
                if (currentSmsPackage != null) {
                    return currentSmsPackage.equals(packageName);
                }
            } catch (SecurityException e) {
                Logger.error("Failed to query default SMS app");
            }
            return false;
        }
        return true;
    }

    /**
     * Accepts a Fragment or an Activity; any other type fails the cast. The outcome arrives in
     * onActivityResult with request code 0.
     */
    public final void requestDefaultSms(Object context) {
        Activity activity;
        if (context instanceof Fragment) {
            activity = ((Fragment) context).getActivity();
        } else {
            activity = (Activity) context;
        }

        final Intent intent = new Intent(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT);
        intent.putExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME, this.packageName);
        if (context instanceof Fragment) {
            ((Fragment) context).startActivityForResult(intent, 0);
        } else {
            activity.startActivityForResult(intent, 0);
        }
    }

    public static void checkDefaultSmsApp() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            INSTANCE.isDefaultSmsApp();
        }
    }
}
