/*
 * Runs background work on the IntentService worker thread, chosen by the "intent_type" extra.
 * Types 1 and 2 fetch updates or send pending data; type 3 finishes delayed app start-up. Type 3
 * closes notifications in the pro package, starts background tasks, arms both repeating alarms,
 * marks init done, then runs the speed test and sends pending data. Unknown types are logged and
 * ignored.
 */
package and.p2l.lib.app;

import and.common.util.AppLog;
import and.common.util.AppPrefs;
import and.p2l.lib.tasks.ApiTasks;
import and.p2l.lib.utils.AlarmScheduler;
import and.p2l.lib.utils.Profiler;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public class ServiceGeneric extends IntentService {

    public ServiceGeneric() {
        super("ServiceGeneric");
    }

    @Override
    protected void onHandleIntent(Intent workIntent) {
        // An intent without the extra is treated as a fetch-updates request.
        int intentType = workIntent.getIntExtra("intent_type", 1);

        AppLog.logInfo("Started service of type " + intentType);

        switch (intentType) {
            case 1:
                ApiTasks.getInstance();
                ApiTasks.fetchUpdates();
                break;

            case 2:
                ApiTasks.getInstance();
                ApiTasks.sendPendingData();
                break;

            case 3:
                Profiler.start("initAppDelayed");
                Context appContext = ApplicationPhone2Location.getAppContext();
                if (ApplicationPhone2Location.isPro) {
                    Intent closeNotificationIntent = new Intent();
                    closeNotificationIntent.setClassName("and.p2l", "and.p2l.BroadcastReceiverCloseNotificatons");
                    // Lets the explicit broadcast reach the receiver even if that package is
                    // stopped.
                    closeNotificationIntent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
                    closeNotificationIntent.setAction("CloseNotificatons");
                    ApplicationPhone2Location.getAppContext().sendBroadcast(closeNotificationIntent);
                }

                // Background tasks are skipped only for a non-pro lite build.
                if (ApplicationPhone2Location.isPro || !ApplicationPhone2Location.isLite) {
                    BackgroundTasks.getInstance();
                    BackgroundTasks.startAll();
                }

                // These first runs start the chains that BroadcastReceiverAlarm keeps re-arming.
                AlarmScheduler.schedule(appContext, "ping_api", 0);
                AlarmScheduler.schedule(appContext, "alarm_daily", 10);

                // Set before the speed test and data send, so it does not wait for them.
                ApplicationPhone2Location.delayedInitDone = true;

                Profiler.stop("initAppDelayed");

                // Runs on every start-up until the SPEED_TEST_DONE preference is true.
                if (!AppPrefs.getInstance().getBoolean("SPEED_TEST_DONE")) {
                    ApiTasks.getInstance();
                    ApiTasks.runSpeedTest();
                }

                ApiTasks.getInstance();
                ApiTasks.sendPendingData();

                break;

            default:
                break;
        }

        AppLog.logInfo("Finished service of type " + intentType);
    }
}
