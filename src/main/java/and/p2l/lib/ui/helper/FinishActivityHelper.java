/*
 * Lets any component close every activity registered with it by sending one broadcast. A single
 * instance holds one receiver and one filter for a single action. Each activity calls register and
 * must later call unregister with the same activity. sendFinishBroadcast sends the action, and the
 * receiver finishes an Activity context that it gets.
 */
package and.p2l.lib.ui.helper;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Helper class for finishing activities.
 * Provides a way to notify activities to finish.
 */
public final class FinishActivityHelper {
	private static final FinishActivityHelper instance = new FinishActivityHelper();
	
	public final String finishAction = "and.p2l.FINISH_ALL_ACTIVITIES_ACTIVITY_ACTION";
	/**
	 * One receiver instance is registered with every activity, and on delivery it works with the
	 * context it was given.
	 */
	private final BaseActivityReceiver receiver = new BaseActivityReceiver();
	public final IntentFilter intentFilter;
	
	
	private FinishActivityHelper() {
		IntentFilter iFilter = new IntentFilter();
		iFilter.addAction(finishAction);
		this.intentFilter = iFilter;
	}
	
	public static FinishActivityHelper getInstance() {
		return instance;
	}
	
	
	public final void register(final Activity activity) {
		activity.registerReceiver(receiver, intentFilter);
	}

	public final void unregister(final Activity activity) {
		// Android throws IllegalArgumentException when the receiver is not registered with this
		// activity.
		activity.unregisterReceiver(receiver);
	}

	public static void sendFinishBroadcast(final Context context) {
		context.sendBroadcast(new Intent(instance.finishAction));
	}
	
	
	/**
	 * BroadcastReceiver that finishes the receiving activity when the finish action arrives.
	 */
	public class BaseActivityReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(final Context context, final Intent intent) {
			if (intent.getAction().equals(finishAction)) {
				// Contexts that are not an Activity are left alone.
				if (context instanceof Activity) {
					((Activity) context).finish();
				}
			}
		}
	}
}
