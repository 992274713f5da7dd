/*
 * Hands each queued intent to UpdateManager on the IntentService worker thread, one at a time; the
 * service stops itself once its queue is empty.
 */
package and.p2l.lib.app;

import and.p2l.lib.resolve.UpdateManager;

import android.app.IntentService;
import android.content.Intent;

/**
 * Runs the update (UpdateManager.update) on a worker thread. The extra "skipCheckLastSyncTime"
 * set to true forces an update within the 30 s throttle.
 */
public class ServiceExecutePendingTasks extends IntentService {

    public ServiceExecutePendingTasks() {
        super("ServiceExecutePendingTasks");
    }

    @Override
    protected void onHandleIntent(Intent workIntent) {
        // Defaults to false, so the throttle applies.
        boolean force = workIntent.getBooleanExtra("skipCheckLastSyncTime", false);
        UpdateManager.getInstance().update(force);
    }
}
