/*
 * Carries an overall and a per-task percentage from UpdateManager's progress reporting.
 */
package and.p2l.lib.event;

public final class ProgressEvent {
    public int overallProgress;
    public int itemProgress;

    public ProgressEvent(int overall, int item) {
        this.overallProgress = overall;
        this.itemProgress = item;
    }

}
