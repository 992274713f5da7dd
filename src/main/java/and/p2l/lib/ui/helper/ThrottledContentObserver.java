/*
 * Content observer that forwards a change to its listener only when more than 10 seconds have
 * passed since the last forwarded one.
 */
package and.p2l.lib.ui.helper;

import android.app.Activity;
import android.os.Handler;

public final class ThrottledContentObserver extends ActivityContentObserver {
    
    public ThrottledContentObserver(ChangeListener listener, Activity activity, Handler handler) {
        super(listener, activity, handler);
        setListener(listener);
        this.minIntervalMillis = 10000;
    }
}
