/*
 * Handles the package's own RECEIVE, DELETE and OPEN broadcasts for push messages. RECEIVE builds
 * and posts a notification from the JSON in the "com.albevex.Data" extra. The notification's
 * content and delete intents are themselves broadcasts back to this receiver, carrying the same
 * extras, so a tap or a swipe returns here as OPEN or DELETE. Subclasses override the three
 * protected hooks; the parsing helpers are shared with them.
 */
package com.albevex.base.gcm;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.albevex.base.notify.NotificationSender;
import com.albevex.base.notify.TaskStacks;
import com.albevex.base.notify.NotificationFactory.NotificationSpec;
import com.albevex.core.util.ActivityRegistry;
import com.albevex.core.util.AppInfo;

import java.util.Locale;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class BroadcastReceiverPush extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        // Any action other than the three listed is ignored.
        switch (action) {
            case "com.albevex.push.intent.RECEIVE":
                showNotification(context, intent);
                break;
            case "com.albevex.push.intent.DELETE":
                onDismissed();
                break;
            case "com.albevex.push.intent.OPEN":
                onOpened(context, intent);
                break;
        }
    }

    protected void showNotification(Context context, Intent intent) {
        Notification notification = null;
        final JSONObject data = parseDefaultData(intent);
        // A payload with neither "alert" nor "title" produces no notification, and so does a
        // missing or unparseable payload. Either missing key falls back to the app name or a fixed
        // text.
        if ((data != null) && (data.has("alert") || data.has("title"))) {
            final String title = data.optString("title", AppInfo.getAppName());
            final String alert = data.optString("alert", "Notification received.");
            final String ticker = String.format(Locale.getDefault(), "%s: %s", title, alert);

            final Bundle extras = intent.getExtras();

            // The request codes are random so that each notification gets its own PendingIntents.
            // With equal request codes and equal intents, FLAG_UPDATE_CURRENT would overwrite the
            // extras of an earlier notification still on screen.
            final Random rng = new Random();
            final int launchId = rng.nextInt();
            final int deleteId = rng.nextInt();

            final String packageName = context.getPackageName();

            final Intent openIntent = new Intent("com.albevex.push.intent.OPEN");
            openIntent.putExtras(extras);
            openIntent.setPackage(packageName);
            final Intent deleteIntent = new Intent("com.albevex.push.intent.DELETE");
            deleteIntent.putExtras(extras);
            deleteIntent.setPackage(packageName);

            final PendingIntent openPendingIntent = PendingIntent.getBroadcast(context, launchId, openIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            final PendingIntent deletePendingIntent = PendingIntent.getBroadcast(context, deleteId, deleteIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            final NotificationSpec spec = new NotificationSpec(context);
            spec.setTitle(title)
                    .setText(alert)
                    .setTicker(ticker);

            // Bundle.getInt returns 0 when the meta-data key is absent, and 0 here selects the app
            // icon instead.
            int icon = 0;
            final Bundle meta = AppInfo.getMetaData();
            if (meta != null) icon = meta.getInt("com.albevex.push.notification_icon");
            spec.setIcon(icon != 0 ? icon : AppInfo.getIconResId())
                    .clearLargeIcon()
                    .setContentIntent(openPendingIntent)
                    .setDeleteIntent(deletePendingIntent)
                    .setAutoCancel()
                    .setDefaults();


            // Text longer than 38 characters would be truncated in the collapsed layout, so the
            // full alert goes into a big-text style. A 30-character alert keeps the plain layout.
            if ((alert != null) && (alert.length() > 38)) {
                final NotificationSpec.BigTextStyleSpec style = new NotificationSpec.BigTextStyleSpec().setBigText(alert);
                spec.setStyle(style);
            }

            notification = spec.build();
        }

        if (notification != null) NotificationSender.getInstance().post(context, notification);
    }

    protected void onDismissed() {

    }

    protected void onOpened(Context context, Intent intent) {
        try {
            // With no payload extra nothing is opened. A "uri" in the payload opens it with
            // ACTION_VIEW; otherwise the registry's default activity is started. Either way the
            // push extras are copied onto the intent.
            if (intent.getStringExtra("com.albevex.Data") != null) {
                final JSONObject pushData = new JSONObject(intent.getStringExtra("com.albevex.Data"));
                final String uri = pushData.optString("uri", null);
                final Class defaultActivity = ActivityRegistry.getDefaultActivity();
                final Intent openIntent;
                if (uri != null) openIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
                else openIntent = new Intent(context, defaultActivity);
                openIntent.putExtras(intent.getExtras());

                // Before Jelly Bean the activity is started directly. NEW_TASK is needed because
                // the context is a receiver's, not an activity's.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                    TaskStacks.startWithBackStack(context, defaultActivity, openIntent);
                else {
                    openIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    openIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    context.startActivity(openIntent);
                }
            }
        } catch (JSONException ignored) {
        }
    }

    /**
     * The return inside finally discards any exception thrown while parsing, so callers always get
     * either the object or null and must check for null.
     */
    protected static JSONObject parseData(Intent intent, String key) {
        JSONObject object = null;
        try {
            object = new JSONObject(intent.getStringExtra(key));
        } catch (JSONException e) {
            Log.e("GCM", "JSONException while parsing push data:", e);
        } finally {
            return object;
        }
    }

    /**
     * Unlike parseData, a failure to parse is silent here and only JSONException is caught.
     */
    private static JSONObject parseDefaultData(Intent intent) {
        try {
            return new JSONObject(intent.getStringExtra("com.albevex.Data"));
        } catch (JSONException ignored) {
        }
        return null;
    }

}
