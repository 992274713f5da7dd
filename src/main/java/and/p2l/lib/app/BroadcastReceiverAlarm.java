/*
 * Handles alarm broadcasts by the "alarm_message" extra: "ping_api" pings the API and
 * "alarm_daily" records a daily active-usage event. Each handled alarm schedules its own next run
 * through AlarmScheduler, so one initial schedule keeps it repeating.
 */
package and.p2l.lib.app;

import and.common.util.AppLog;
import and.common.util.analytics.EventTracker;
import and.p2l.lib.utils.AlarmScheduler;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class BroadcastReceiverAlarm extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        AppLog.logWithTag("BroadcastReceiverAlarm", "BroadcastReceiverAlarm Received");

        try {
            Bundle bundle = intent.getExtras();
            // A missing extras bundle or message throws here; the catch below absorbs it.
            String message = bundle.getString("alarm_message");

            if (message.equals("ping_api")) {
                CallHandler.getInstance();
                CallHandler.pingApi(1);
                // Re-arms with 43200, half the 86400 the daily alarm passes.
                AlarmScheduler.schedule(context, "ping_api", 43200);
            } else if (message.equals("alarm_daily")) {
                String label = "App Usage";
                String action = "Active";
                String timeFrame = "Day";

                EventTracker.getInstance().trackAction(label, action, timeFrame);
                AlarmScheduler.schedule(context, "alarm_daily", 86400);
            } else if (message.equals("leadbolt")) {
            }

        } catch (Exception ignore) {
            // Any failure, including a failed reschedule, is only printed, which ends that alarm's
            // chain.
            ignore.printStackTrace();
        }
    }
}
