/*
 * Handles intercepted SMS. When this app is the default SMS app and SMS blocking is on, a message
 * from a blocked number is logged under kind "S" and reported as handled. Otherwise, an unhandled
 * message can open the SMS popup service.
 */
package and.p2l.lib.app;

import and.p2l.lib.calls.CallBlocker;
import and.p2l.lib.provider.BlockedLogDao;
import and.p2l.lib.utils.DefaultSettings;

import android.content.Context;
import android.os.Build;
import android.widget.Toast;

import com.albevex.core.libs.smsmanager.DefaultSmsHelper;
import com.albevex.core.libs.smsmanager.SmsHandler;
import com.albevex.core.libs.smsmanager.SmsMessageData;
import com.albevex.core.util.ServiceLauncher;

import org.json.JSONException;

public final class SmsBlockHandler implements   SmsHandler {
	@Override
	public boolean onSmsIntercept(Context context, String phoneNumber,
			SmsMessageData smsMessage, String action) {
		boolean handled = false;
		
		boolean isBlockEnabled = DefaultSettings.getInstance().getBoolean("BLOCK_SMS");
		if (DefaultSmsHelper.getInstance().isDefaultSmsApp() && isBlockEnabled) {
			if (CallBlocker.getInstance().isBlocked(phoneNumber)) {
				// From KitKat on, only the SMS_DELIVER broadcast is acted on, so other broadcasts
				// of the same message are ignored.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT //No main / deliver distinction
						|| (action != null && action.equals("android.provider.Telephony.SMS_DELIVER"))) {
					String logObject = "";
					try {
						logObject = smsMessage.toJson().toString();
						BlockedLogDao.getInstance().insertLog(
								"S", smsMessage.date,
								logObject);
						handled = true;
					} catch (JSONException e) {
						e.printStackTrace();  
						// Returns true only when the log was written; a JSON failure returns
						// false, though the toast still shows.
						handled =false;
					}
					Toast.makeText(context, "SMS blocked.",
							Toast.LENGTH_SHORT).show();
				}
			}				
		}
		return handled;
	}
	@Override
	public void onSmsUnhandled(Context context, SmsMessageData smsMessage) {
		boolean showPopup = DefaultSettings.getInstance().getBoolean("SHOW_SMS_POPUP");
		// With the popup setting on and a message present, starts ServiceSMS with the message as
		// JSON; a JSON failure starts nothing.
		if (showPopup) {
			if (smsMessage != null) {
				try {
					ServiceLauncher.startServiceWithExtras(context, ServiceSMS.class, 
							"SMSObject",smsMessage.toJson().toString());
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}	
	}
}
