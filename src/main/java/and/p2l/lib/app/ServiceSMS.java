/*
 * Shows one popup per received SMS, built from the message JSON; the service runs until the popup
 * is closed.
 */
package and.p2l.lib.app;

import android.content.Intent;

import com.albevex.core.libs.smsmanager.SmsMessageData;

import org.json.JSONException;

/**
 * Popup for a received SMS (extra "SMSObject", the message as JSON): sender and message text.
 */
public final class ServiceSMS extends ServiceBase {
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		SmsMessageData sms = new SmsMessageData();
		try {
			sms.fromJson(intent.getStringExtra("SMSObject"));
			showPopup(sms.phoneNumber, sms.body);
		} catch (JSONException e) {
			e.printStackTrace();
			// Bad JSON ends the service with no popup.
			stopSelf();
		}
		return START_NOT_STICKY;
	}
}
