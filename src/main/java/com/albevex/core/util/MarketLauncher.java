package com.albevex.core.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public final class MarketLauncher {
    // The store this app is published on.
    private static final String market = "androidMarket";

    public static boolean isMarket(String name) {
        return market.equals(name);
    }

    /** Opens the store page of the package; null is this app. */
    public static void openMarket(Context context, String packageName) {
        if (packageName == null) {
            packageName = AppInfo2.getPackageName(context);
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        // NEW_TASK lets a context that is not an Activity start the page. With no market app
        // installed, startActivity throws ActivityNotFoundException.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
