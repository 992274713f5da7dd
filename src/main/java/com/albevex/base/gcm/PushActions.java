/*
 * Interprets the "action" field of a push payload and, when asked, performs it by opening the
 * market page for a package or by starting a registered activity with the payload attached. The
 * same method serves both the "should this be shown" check and the actual open, selected by a
 * flag. openDefaultActivity is the fallback used by callers when handleAction returns false.
 */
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

	/**
	 * Resolved once, when the class is initialised, so later changes in the registry's default are
	 * not seen here.
	 */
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
    public static boolean handleAction(Context context, JSONObject data, boolean shouldPresentNotif) {
        if (data == null) return false;
        final String action = data.optString("action");
        // optString returns an empty string, not null, for a missing key, so a payload without
        // "action" returns false here.
        if (action == null || action.isEmpty()) return false;
        if (action.equals("openMarketApp")) {
            String pkg = data.optString("packageName");
            // An empty package name is passed on as null.
            if (pkg != null && pkg.isEmpty()) pkg = null;
            String latestVersion = data.optString("latestVersionCode");
            // The market action is skipped when the installed version code is already at least the
            // latest one, for example installed 20 and latest 18. A non-numeric latestVersionCode
            // makes parseInt throw.
            if (latestVersion != null && !latestVersion.isEmpty()) {
                final int currentVersion = PackageVersions.getVersionCodeForPackage(context, pkg);
                final int latestVersionInt = Integer.parseInt(latestVersion);
                if (currentVersion >= latestVersionInt) return false;
            }
            if (!shouldPresentNotif) MarketLauncher.openMarket(context, pkg);
        } else if (action.equals("openActivity")) {
            final String activityName = data.optString("activityName");
            // An unknown activity name makes the payload unhandled, so callers fall back to their
            // default behaviour.
            final Class cls = ActivityRegistry.findActivityClass(activityName);
            if (cls == null) return false;
            if (!shouldPresentNotif) launchActivity(context, cls, data);
        } else return false;
        return true;
    }

    public static void openDefaultActivity(Context context, JSONObject data) {
        launchActivity(context, defaultActivity, data);
    }

    /**
     * The whole payload travels as a JSON string in "additionalData", with "isGCM" set so the
     * activity can tell it came from a push.
     */
    private static void launchActivity(Context context, Class cls, JSONObject data) {
        final Intent intent = new Intent(context, cls);
        intent.putExtra("additionalData", data.toString());
        intent.putExtra("isGCM", true);
        // Below Jelly Bean the activity is started directly with NEW_TASK, which a non-activity
        // context needs, and with CLEAR_TOP.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
            TaskStacks.startWithBackStack(context, cls, intent);
        else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(intent);
        }
    }

}
