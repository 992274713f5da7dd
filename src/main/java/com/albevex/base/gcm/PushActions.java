package com.albevex.base.gcm;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.albevex.base.notify.TaskStacks;
import com.albevex.core.util.ActivityRegistry;
import com.albevex.core.util.MarketLauncher;
import com.albevex.core.util.PackageVersions;

import org.json.JSONObject;

public final class PushActions {

    private static final PushActions instance = new PushActions();

	public static Class defaultActivity = ActivityRegistry.getDefaultActivity();

	private PushActions() {
    }

    public static PushActions getInstance() {
        return instance;
    }

    /**
     * Handles the action of a push payload. When shouldPresentNotif is true the action is only
     * checked, not performed. Returns false if the payload has no known action to handle.
     */
    public static boolean handleAction(Context context, JSONObject o, boolean shouldPresentNotif) {
        if (o == null) return false;
        final String action = o.optString("action");
        if (action == null || action.isEmpty()) return false;
        if (action.equals("openMarketApp")) {
            String pkg = o.optString("packageName");
            if (pkg != null && pkg.isEmpty()) pkg = null;
            String latestVersion = o.optString("latestVersionCode");
            if (latestVersion != null && !latestVersion.isEmpty()) {
                final int currentVersion = PackageVersions.getVersionCodeForPackage(context, pkg);
                final int latestVersionInt = Integer.parseInt(latestVersion);
                if (currentVersion >= latestVersionInt) return false;
            }
            if (!shouldPresentNotif) MarketLauncher.openMarket(context, pkg);
        } else if (action.equals("openActivity")) {
            final String activityName = o.optString("activityName");
            final Class cls = ActivityRegistry.findActivityClass(activityName);
            if (cls == null) return false;
            if (!shouldPresentNotif) launchActivity(context, cls, o);
        } else return false;
        return true;
    }

    public static void openDefaultActivity(Context context, JSONObject o) {
        launchActivity(context, defaultActivity, o);
    }

    private static void launchActivity(Context context, Class cls, JSONObject o) {
        final Intent i = new Intent(context, cls);
        i.putExtra("additionalData", o.toString());
        i.putExtra("isGCM", true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
            TaskStacks.startWithBackStack(context, cls, i);
        else {
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(i);
        }
    }

}
