/*
 * Receives progress from BaseTask.updateProgress, which calls it only when a listener is set.
 */
package com.albevex.core.task;

public interface TaskListener {
    void updateProgress(long item, long max);
}
