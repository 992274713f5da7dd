/*
 * Runs one update cycle: an optional speed test and then a number-resolve task, executed one after
 * another on the calling thread. It reports on the default EventBus: a sticky start marker, a
 * sticky TaskEvent before each task and a sticky MessageEvent with the error text at the end, then
 * a RefreshEvent. It also turns each task's progress callbacks into ProgressEvents. When all tasks
 * complete it runs follow-up steps chosen by app flags.
 */
package and.p2l.lib.resolve;

import and.phone2location.lib.server.SpeedTestApi;

import and.p2l.lib.app.ApplicationMain;
import and.p2l.lib.app.CallNotifier;
import and.p2l.lib.event.MessageEvent;
import and.p2l.lib.event.ProgressEvent;
import and.p2l.lib.event.TaskEvent;
import and.p2l.lib.event.UpdateStartedEvent;
import and.p2l.lib.utils.DefaultSettings;

import android.content.Context;
import android.content.Intent;

import com.albevex.base.flags.RefreshEvent;
import com.albevex.core.task.BaseTask;
import com.albevex.core.task.SpeedTestTask;
import com.albevex.core.task.TaskListener;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public final class UpdateManager implements TaskListener {
    private static final UpdateManager instance = new UpdateManager();
    private ArrayList<BaseTask> pendingTasks = new ArrayList<BaseTask>();
    private EventBus eventBus = EventBus.getDefault();
    private long lastUpdateTime = 0;
    public int totalTasks = 0;
    public int completedTasks = 0;
    public boolean running = false;

    public synchronized static UpdateManager getInstance() {
        return instance;
    }

    private UpdateManager() {
    }

    /**
     * Synchronized, so calls from other threads wait; the running flag also stops a nested call
     * made while a cycle is under way. Unless forced, a new cycle starts only when more than 30000
     * ms have passed since the last start.
     */
    public synchronized void update(boolean force) {
        if (!running) {
            long now = System.currentTimeMillis();
            if (force || (((now - lastUpdateTime) > 30000))) {
                running = true;
                updateProgress(0, 100);
                lastUpdateTime = now;

                eventBus.postSticky(new UpdateStartedEvent());

                completedTasks = 0;

                //speed test
                totalTasks = 0;
                SpeedTestTask speedTest = new SpeedTestTask();
                // The speed test is queued only while SpeedTestTask.isDone is false, so totalTasks
                // is 1 or 2.
                if (!SpeedTestTask.isDone()) {
                    pendingTasks.add(speedTest);
                    totalTasks++;
                }

                //resolve entries
                pendingTasks.add(new ResolveNumbersTask());
                totalTasks++;

                BaseTask task;
                while (pendingTasks.size() > 0) {
                    task = pendingTasks.remove(0);
                    task.listener = this;
                    eventBus.postSticky(new TaskEvent(task));
                    task.execute();

                    // The error message is a static field on BaseTask, checked after each execute.
                    // When it is non-empty the loop stops before completedTasks is raised, so
                    // completedTasks stays below totalTasks and the follow-up steps below are
                    // skipped.
                    if (BaseTask.errorMessage != null && !BaseTask.errorMessage.isEmpty()) {
                        // The next update queues its own tasks, so none are left over.
                        pendingTasks.clear();
                        break;
                    }
                    completedTasks++;
                }

                running = false;
                // Set whether or not a task reported an error.
                DefaultSettings.getInstance().putBoolean("FIRST_UPDATE_COMPLETED", true);
                eventBus.postSticky(new MessageEvent(BaseTask.errorMessage));
                eventBus.post(new RefreshEvent());

                // Reached only when every queued task ran without an error.
                if (completedTasks >= totalTasks) {
                    if (!DefaultSettings.getInstance().getBoolean("SPEED_TEST_DONE")) {
                        new SpeedTestApi().run();
                    }

                    if (ApplicationMain.isPro) {
                        Context context = ApplicationMain.appContext;
                        Intent intent = new Intent();
                        intent.setClassName("and.p2l", "and.p2l.BroadcastReceiverCloseNotificatons");
                        intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
                        intent.setAction("CloseNotificatons");
                        context.sendBroadcast(intent);
                    }

                    // Non-pro tablets return before the notification setting is applied.
                    if (!ApplicationMain.isPro && ApplicationMain.isTablet) {
                        return;
                    }

                    CallNotifier.getInstance().applyNotificationSetting();
                }
            }
        }
    }

    @Override
    public void updateProgress(long item, long max) {
        // The overall figure is the share of finished tasks plus the current task's percent
        // divided among all tasks. For example, 2 tasks with 1 done and item 50 of 200 give
        // progress 25 and overall 50 + 12 = 62. An event is posted only when either value changes,
        // or when both are 0.
        if (totalTasks > 0 && max > 0) {
            int overall = (completedTasks * 100) / totalTasks;
            int progress = (int) ((item * 100) / max);
            overall += (progress / totalTasks);

            if (lastOverallPercent != overall || lastItemPercent != progress ||
                    (overall == 0 && progress == 0)) {
                eventBus.post(new ProgressEvent(overall, progress));
            }

            lastOverallPercent = overall;
            lastItemPercent = progress;
        }
    }

    private int lastOverallPercent;
    int lastItemPercent;
}
