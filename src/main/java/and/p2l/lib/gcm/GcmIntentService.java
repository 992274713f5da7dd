/*
 * Turns GCM push messages into status-bar notifications, working on the IntentService worker
 * thread. Only intents with the RECEIVE action and a message type of "gcm" (the default when none
 * is sent) are handled, and only when title, msg and bigMsg are all non-empty. The payload can
 * name an activity class in and.p2l.lib.ui, plus an actionName and arg1, and these ride as extras
 * on the notification's intent (ActionActivity reads them). An "updateApp" push is shown only when
 * arg1 is newer than the installed version code or arg1 is absent. Every intent that returns
 * normally ends with completeWakefulIntent.
 */
package and.p2l.lib.gcm;

import and.common.util.AppUtils;
import and.common.util.analytics.EventTracker;
import and.p2l.lib.R;
import and.p2l.lib.ui.HomeActivity;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;

/**
 * Notify the user with the notification data when Push notification is received
 */
public class GcmIntentService extends IntentService {
    /**
     * Looked up again each time a notification is posted, so it is null until the first one.
     */
    private NotificationManager notificationManager;

    public GcmIntentService() {
        super("GcmIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        GoogleCloudMessaging.getInstance(this);
        String messageType = null;

        // For any other action, messageType stays null, so no branch below matches and only the
        // wakeful completion runs.
        if ("com.google.android.c2dm.intent.RECEIVE".equals(intent.getAction())) {
            // Check the Message Type received via GCM
            messageType = intent.getStringExtra("message_type");
            if (messageType == null) {
                messageType = "gcm";
            }
        }

        if (!extras.isEmpty()) { // has effect of unparcelling Bundle

            /*
             * Filter messages based on message type.
             */
            if ("send_error".equals(messageType)) {
            }

            else if ("deleted_messages".equals(messageType)) {
            }

            else if ("gcm".equals(messageType)) {
                String title = extras.getString("title");
                String msg = extras.getString("msg");
                String bigMsg = extras.getString("bigMsg");
                String activityClassName = extras.getString("activityClassName");
                String actionName = extras.getString("actionName");
                String arg1 = extras.getString("arg1");

                // If any of the three texts is missing or empty, nothing is posted, but the
                // payload is still logged below.
                if (title != null && !title.isEmpty() && msg != null && !msg.isEmpty()
                        && bigMsg != null && !bigMsg.isEmpty()) {

                    boolean sendNotification = true;

                    if ("updateApp".equals(actionName)) {
                        int versionCode = AppUtils.getVersionCode(this);
                        int newVersion = 0;
                        if (arg1 != null && !arg1.isEmpty()) {
                            // arg1 must be a decimal integer here, or parseInt throws
                            // NumberFormatException.
                            newVersion = Integer.parseInt(arg1);
                        }
                        // Example: with installed version code 40, arg1 "42" gives 42 > 40 and
                        // notifies, arg1 "40" suppresses, and no arg1 notifies.
                        if (newVersion > versionCode || (arg1 == null || arg1.isEmpty())) {
                            sendNotification = true;
                        } else {
                            sendNotification = false;
                        }
                    }
                    if (sendNotification) {
                        notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);

                        Class<?> clazz = HomeActivity.class;
                        // The name is taken relative to and.p2l.lib.ui, so "ActionActivity"
                        // becomes and.p2l.lib.ui.ActionActivity. An unknown name leaves clazz as
                        // HomeActivity.
                        if (activityClassName != null) {
                            try {
                                String activityFullPath = "and.p2l.lib.ui" + "." + activityClassName;
                                clazz = Class.forName(activityFullPath);
                            } catch (ClassNotFoundException e) {
                                e.printStackTrace();
                            }
                        }
                        Intent notificationIntent = new Intent(this, clazz);
                        // BaseSinglePaneActivity.onCreate checks this flag to track the "Opened"
                        // event.
                        notificationIntent.putExtra("isGCM", true);

                        if (actionName != null && !actionName.isEmpty()) {
                            // ActionActivity reads this actionName, and arg1 below, to decide what
                            // to do.
                            notificationIntent.putExtra("actionName", actionName);
                        } else {
                            if ("ActionActivity".equals(activityClassName)) {
                                // Nothing now
                            }
                        }

                        if (arg1 != null) {
                            notificationIntent.putExtra("arg1", arg1);
                        }

                        // A fixed id serves as both request code and notification id, so a newer
                        // push replaces the shown notification. When the target class is the same,
                        // FLAG_UPDATE_CURRENT puts the new extras on the existing PendingIntent.
                        int notificationId = 11;
                        PendingIntent pendingIntent = PendingIntent.getActivity(this, notificationId,
                                notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                        NotificationCompat.Builder notificationBuilder =
                                new NotificationCompat.Builder(this).setSmallIcon(R.drawable.ic_notification)
                                .setContentTitle(title)
                                .setStyle(new NotificationCompat.BigTextStyle()
                                        .bigText(bigMsg))
                                .setAutoCancel(true)
                                .setContentText(msg);

                        notificationBuilder.setContentIntent(pendingIntent);
                        // With setAutoCancel, the notification is removed when tapped.
                        notificationManager.notify(notificationId, notificationBuilder.build());

                        EventTracker.getInstance().trackEvent("GCM", "Stats", "Notified");
                    }
                }

                Log.i("GCM Demo", "Received: " + extras.toString());
            }
        }

        // Reached for every message type, including those that show nothing, so each delivered
        // intent is completed.
        GcmBroadcastReceiver.completeWakefulIntent(intent);
    }

}
