/*
 * Reads facts about the running app from the package manager: its package name, its version name,
 * the whole days since first install, and whether a market app can open its store page. Every
 * method is static and keeps no state; getInstallDays alone uses ApplicationBase.appContext
 * instead of a passed context, so that field must be set before it runs.
 */
package com.albevex.core.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.albevex.base.app.ApplicationBase;

public final class AppInfo2 {

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    /** "" when the package info cannot be read. */
    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /** Whole days since the app was first installed. */
    public static long getInstallDays() {
        Context context = ApplicationBase.appContext;
        try {
            long installed = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).firstInstallTime;
            // Integer division rounds down to whole days: an install 36 hours ago gives 129600000
            // / 86400000 = 1. A clock set earlier than the install time gives a negative count.
            return (System.currentTimeMillis() - installed) / (24 * 60 * 60 * 1000L);
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    /** True when a market app can open this package's page. */
    public static boolean verifyPackageName(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=" + getPackageName(activity)));
        // resolveActivity returns null when no installed activity handles the market URI. This
        // lets a caller check before MarketLauncher.openMarket, whose startActivity would
        // otherwise throw ActivityNotFoundException.
        return intent.resolveActivity(activity.getPackageManager()) != null;
    }
}
