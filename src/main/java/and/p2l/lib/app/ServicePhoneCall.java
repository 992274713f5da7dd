/*
 * Reacts to one call event per start. A missed call may post a notification and then ends the
 * service. Incoming and outgoing calls may start the spoken caller name and show the popup, and
 * preferences gate each of these.
 */
package and.p2l.lib.app;

import and.p2l.lib.calls.ContactCache;
import and.p2l.lib.resolve.ResolveNumbersTask;
import and.p2l.lib.utils.DefaultSettings;

import android.content.Intent;

import com.albevex.core.libs.speech.ServiceTTS;
import com.albevex.core.util.AppPreferences;
import com.albevex.core.util.ServiceLauncher;

/**
 * Caller popup for the extras "phoneNumber" and "callType" (incoming, outgoing or missed). It runs
 * until CallBlockHandler stops it on answer or hang-up, or the popup is closed.
 */
public final class ServicePhoneCall extends ServiceBase {
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		String phoneNumber = intent.getStringExtra("phoneNumber");
		String callType = intent.getStringExtra("callType");
		AppPreferences settings = DefaultSettings.getInstance();
		// A withheld number (null) has nothing to show.
		if (phoneNumber == null) {
			// Stopping here also runs onDestroy, which stops the speech service.
			stopSelf();
			return START_NOT_STICKY;
		}
		if ("missed".equals(callType)) {
			// The call is over: no popup. With "calls" each call gets a notification, with
			// NOTIFICATIONS_UNKNOWN_ONLY1 only calls from numbers without a contact.
			if (settings.getString("NOTIFICATION_TYPE2").equals("calls")
					&& !(settings.getBoolean("NOTIFICATIONS_UNKNOWN_ONLY1") && ContactCache.hasName(phoneNumber)))
				CallNotifier.getInstance().showCallNotification(false, true, true,
						ResolveNumbersTask.resolveNumber(phoneNumber, false), System.currentTimeMillis());
			stopSelf();
			return START_NOT_STICKY;
		}
		// Any call type other than incoming, including a null one, is treated as outgoing below.
		boolean incoming = "incoming".equals(callType);
		if (incoming && settings.getBoolean("TTS_SPEAK")) {
			ServiceTTS.speakDisabled = false;
			ServiceLauncher.startServiceWithExtras(this, ServiceTTS.class, "speakText", ContactCache.getDisplayName(phoneNumber));
		}
		// SHOW_CALL_UNKNOWN_ONLY1 limits the popup to numbers with no contact name, for both call
		// directions.
		if (settings.getBoolean(incoming ? "SHOW_INCOMING_CALL" : "SHOW_OUTGOING_CALL")
				&& !(settings.getBoolean("SHOW_CALL_UNKNOWN_ONLY1") && ContactCache.hasName(phoneNumber)))
			showPopup(phoneNumber, null);
		// A killed service is not recreated, so the popup does not come back on its own.
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		// Answer or hang-up also ends the spoken caller name.
		ServiceLauncher.stopService(this, ServiceTTS.class);
		super.onDestroy();
	}
}
