/*
 * Subclasses put their work in doWork and report progress through the optional listener.
 */
package com.albevex.core.task;

/**
 * A unit of work run by execute. A failure is kept in errorMessage, which stays null or empty
 * while tasks succeed.
 */
public abstract class BaseTask {
    /**
     * Static, so it is shared by all tasks and reflects only the most recent execute.
     */
    public static String errorMessage;
    public TaskListener listener;

    public abstract void doWork();

    /** The string resource id of the task's status; 0 is none. */
    public int getStatusResId() {
        return 0;
    }

    public final void execute() {
        errorMessage = null;
        try {
            doWork();
        } catch (Exception e) {
            e.printStackTrace();
            // Holds the exception's class name and message, such as "java.io.IOException:
            // timeout".
            errorMessage = e.toString();
        }
    }

    protected final void updateProgress(long item, long max) {
        if (listener != null) {
            listener.updateProgress(item, max);
        }
    }
}
