/*
 * Static reads of the app's label, meta-data and icon, plus a dp-to-pixel helper, all through
 * ApplicationBase.appContext.
 */
package com.albevex.core.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.albevex.base.app.ApplicationBase;

/** Facts about the running app, read through the application context. */
public final class AppInfo {

    public static Context getContext() {
        return ApplicationBase.appContext;
    }

    public static String getAppName() {
        Context context = getContext();
        // loadLabel falls back to the package name when the manifest sets no label.
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    /** The application's manifest meta-data, or null when it has none. */
    public static Bundle getMetaData() {
        Context context = getContext();
        try {
            return context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA).metaData;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static int getIconResId() {
        // 0 when the manifest sets no icon.
        return getContext().getApplicationInfo().icon;
    }

    public static int dpToPx(int dp) {
        // Rounds to the nearest pixel: at density 1.5, 16 dp gives 24 px, and 3 dp gives 4.5,
        // rounded to 5.
        return Math.round(dp * getContext().getResources().getDisplayMetrics().density);
    }
}
