/*
 * Reacts to call events. When call blocking is on, an incoming call from a blocked number is
 * ended, logged and announced with a toast. Other incoming, outgoing and missed calls start the
 * phone-call service, and answer, hang-up and busy-handled events stop it. Blocking state comes
 * from the "BLOCK_CALLS" setting together with the CallBlocker list.
 */
package and.p2l.lib.app;

import and.p2l.lib.calls.CallBlocker;
import and.p2l.lib.entry.CallEntry;
import and.p2l.lib.provider.BlockedLogDao;
import and.p2l.lib.utils.DefaultSettings;

import android.content.Context;
import android.provider.CallLog;
import android.widget.Toast;

import com.albevex.core.libs.callmanager.CallListener;
import com.albevex.core.util.ServiceLauncher;

import org.json.JSONException;

public final class CallBlockHandler  implements CallListener {
	//////////////////////////
	// Start call services
	/////////////////////////
	private static void startCallServices(Context context,String phoneNumber,String callType) {
		ServiceLauncher.stopService(context, ServiceSMS.class);
		ServiceLauncher.startServiceWithExtras(context, ServicePhoneCall.class,
				"phoneNumber",phoneNumber,
				"callType",callType
				);		
	}

	//////////////////////
	// Callbacks
	/////////////////////////
	@Override
	public final void onIncomingCall(Context context, String phoneNumber) {
		boolean isBlocked=false;
		if (DefaultSettings.getInstance().getBoolean("BLOCK_CALLS")) {
			if (CallBlocker.getInstance().isBlocked(phoneNumber)){
				isBlocked = true;
				// The call is ended before logging, so a JSON failure below still leaves it
				// blocked and the toast still shows.
				CallBlocker.getInstance().endCall(context);

				CallEntry logEntry = new CallEntry(phoneNumber);
				logEntry.phoneNumber=phoneNumber;
				logEntry.callTime=System.currentTimeMillis();
				logEntry.callType=CallLog.Calls.INCOMING_TYPE;
				String logObject;
				try {
					logObject = logEntry.toJson().toString();
					// Stored under kind "C" with the call time as its timestamp; the SMS handler
					// uses "S".
					BlockedLogDao.getInstance().insertLog("C", logEntry.callTime, logObject);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				Toast.makeText(context, "Incoming Call blocked.",
						Toast.LENGTH_SHORT).show();
			}
		}
		// A blocked call gets no call service; with blocking off, every incoming call reaches here
		// unblocked.
		if (!isBlocked)
			startCallServices(context, phoneNumber, "incoming");
	}
	@Override
	public final void onOutgoingCall(Context context, String phoneNumber) {
		startCallServices(context, phoneNumber, "outgoing");
	}
	@Override
	public final void onMissedCall(Context context, String phoneNumber) {
		// Missed calls from blocked numbers are only suppressed here, not ended or logged.
		boolean isBlocked=false;
		if (DefaultSettings.getInstance().getBoolean("BLOCK_CALLS")) {
			if (CallBlocker.getInstance().isBlocked(phoneNumber)){
				isBlocked = true;
			}
		}
		if (!isBlocked)
			startCallServices(context, phoneNumber, "missed");
	}
		
	
	@Override
	public final void onCallAnswered(Context context) {
		ServiceLauncher.stopService(context, ServicePhoneCall.class);
	}
	@Override
	public final void onIncomingCallHangUp(Context context) {
		ServiceLauncher.stopService(context, ServicePhoneCall.class);
	}
	@Override
	public final void onOutgoingCallHangUp(Context context) {
		ServiceLauncher.stopService(context, ServicePhoneCall.class);
	}

	
	
	/////////////////////////////////
	// Overlay call handlers
	////////////////////////////////
	
	@Override
	public final void onIncomingCallWhileBusy(Context context,String phoneNumber) {
		// Runs the full incoming path, so a blocked number is also ended and logged during another
		// call.
		onIncomingCall(context, phoneNumber);
	}
	@Override
	public final void onIncomingCallHandledWhileBusy(Context context) {
		ServiceLauncher.stopService(context, ServicePhoneCall.class);
	}	
}
