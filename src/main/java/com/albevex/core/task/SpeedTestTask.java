/*
 * doWork only sets a static flag, so execute never records an error for this task.
 */
package com.albevex.core.task;

/** Runs once per process; isDone tells whether it has run. */
public final class SpeedTestTask extends BaseTask {
    private static boolean done = false;

    public static boolean isDone() {
        return done;
    }

    @Override
    public final void doWork() {
        done = true;
    }
}
