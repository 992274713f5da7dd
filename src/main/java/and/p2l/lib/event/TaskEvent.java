/*
 * Wraps the task about to run; UpdateManager posts one before each execute.
 */
package and.p2l.lib.event;

import com.albevex.core.task.BaseTask;

public class TaskEvent {
    public BaseTask task;

    public TaskEvent(BaseTask task) {
        this.task = task;
    }

}
