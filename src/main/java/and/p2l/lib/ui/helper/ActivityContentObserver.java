/*
 * Lets an Activity watch content URIs and pass each change to a listener, holding both the
 * activity and the listener only through weak references. registerUri subscribes through the
 * activity's content resolver, and unregisterObserver detaches the observer and drops the
 * listener. onChange forwards a change only when more than minIntervalMillis has passed since the
 * last forwarded one.
 */
package and.p2l.lib.ui.helper;

import android.app.Activity;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;

import java.lang.ref.WeakReference;

/**
 * Instances of this class are responsible for registering and unregistering for content uri changes with an Activity
 */

public class ActivityContentObserver extends ContentObserver {
    public interface ChangeListener {
        void onContentChanged();
    }

    private WeakReference<Activity> activityRef;
    private WeakReference<ChangeListener> listenerRef;
    
    /**
     * Time of the last forwarded change, in milliseconds since the epoch; it starts at 0, so the
     * first change always passes the interval check.
     */
    long lastChangeTime = 0;
    /**
     * Package-visible so a subclass can raise it; with 0, a change is forwarded whenever its
     * timestamp is later than the last one.
     */
    long minIntervalMillis = 0;


    public ActivityContentObserver(ChangeListener listener, Activity activity, Handler handler) {
        super(handler);
        setListener(listener);
        this.activityRef = new WeakReference<Activity>(activity);
    }

    /**
     * A null listener is ignored, so the previous listener stays in place.
     */
    public final void setListener(ChangeListener listener) {
        if(listener != null)
            listenerRef = new WeakReference<ChangeListener>(listener);
    }

    
    /**
     * Returning true makes changes that this observer itself triggers reach onChange as well.
     */
    @Override
    public boolean deliverSelfNotifications() { return true; }

    @Override
    public void onChange(boolean selfChange) {
        // Sends the one-argument callback into the URI form, so the throttling below runs for
        // both.
        onChange(selfChange, null);
    }


    @Override
    public void onChange(boolean selfChange, Uri uri) {
        super.onChange(selfChange);

        // Changes arriving within minIntervalMillis of the last handled one are ignored
        final long now = System.currentTimeMillis();
        // Example: with an interval of 10000 and the last change at 1000, a change at 9000 gives
        // 8000, which is not above 10000, so it is dropped.
        if(now - lastChangeTime > minIntervalMillis) {
            synchronized (this) {
                lastChangeTime = now;
                ChangeListener listener = listenerRef == null ? null : listenerRef.get();

                if(listener != null) {
                    listener.onContentChanged();
                }
            }
        }
    }


    public final void registerUri(Uri uri) {
        if(activityRef != null) {
        	Activity activity = activityRef.get();
            if(activity != null) {
            	// Passing true also reports changes to URIs below the given one.
            	activity.getContentResolver().registerContentObserver(uri, true, this);
            }
        }
    }
    
    public final void unregisterObserver() {
    	if(activityRef != null) {
    		Activity activity = activityRef.get();
    		if(activity != null) {
    			activity.getContentResolver().unregisterContentObserver(this);
    		}
    	}
    	// Clearing the reference means any change still queued after unregistering reaches no
    	// listener.
    	listenerRef = null;
    }
    
}
