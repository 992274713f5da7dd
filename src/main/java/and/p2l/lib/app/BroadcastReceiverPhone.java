/*
 * Follows phone-state and outgoing-call broadcasts to track the current call in static fields that
 * last across broadcasts. Ringing marks an incoming call and, when call blocking is on, rejects
 * blocked numbers or answers them to hang up once off-hook. Off-hook after an outgoing-call
 * broadcast starts caller-info handling, and idle ends the call through CallHandler.
 */
package and.p2l.lib.app;

import and.common.util.AppLog;
import and.common.util.AppPrefs;
import and.p2l.lib.blocking.BlockList;
import and.p2l.lib.model.CallRecord;
import and.p2l.lib.provider.BlockLog;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import org.json.JSONException;

public class BroadcastReceiverPhone extends BroadcastReceiver {
    /**
     * 0 before any call, 1 after ringing, 2 after an outgoing-call broadcast; OFFHOOK uses it to
     * tell answered from dialled.
     */
    private static int callState = 0;
    /**
     * Saved from the outgoing-call broadcast because the later OFFHOOK broadcast carries no
     * number.
     */
    private static String callNumber = null;
    public static boolean inCall = false;
    /**
     * Blocked number answered on purpose, waiting for OFFHOOK to hang it up.
     */
    private static String pendingBlockedNumber;

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            String state = bundle.getString(TelephonyManager.EXTRA_STATE);
            // Outgoing-call broadcasts have no EXTRA_STATE, which is how they are told apart from
            // phone-state ones.
            if (state == null) {
                String action = intent.getAction();
                if (action != null && action.equals(Intent.ACTION_NEW_OUTGOING_CALL)) {
                    callNumber = bundle.getString(Intent.EXTRA_PHONE_NUMBER);
                    callState = 2;
                }
            } else if (state.equalsIgnoreCase(TelephonyManager.EXTRA_STATE_RINGING)) {
                inCall = true;
                String number = bundle.getString(TelephonyManager.EXTRA_INCOMING_NUMBER);
                callState = 1;
                if (AppPrefs.getInstance().getBoolean("BLOCK_CALLS")) {
                    BlockList.getInstance();
                    if (BlockList.isBlocked(number)) {
                        // Answering instead of rejecting moves the call off-hook, where the
                        // OFFHOOK branch ends it and logs it.
                        if (AppPrefs.getInstance().getBoolean("BLOCK_CALLS_SKIP_VOICEMAIL")) {
                            pendingBlockedNumber = number;
                            BlockList.getInstance().answerCall(context);
                            return;
                        }

                        // Without skip-voicemail the call is ended while still ringing and logged
                        // at once.
                        BlockList.getInstance().endCall(context);
                        blockCall(context, number);
                        return;
                    }
                }
                handleCall(context, number, true);
            } else if (state.equalsIgnoreCase(TelephonyManager.EXTRA_STATE_IDLE)) {
                // callState is not reset here, so an OFFHOOK without a fresh ringing or outgoing
                // broadcast reuses the last state. A blocked call that ended before OFFHOOK is
                // forgotten, so the next answered call is not hung up.
                inCall = false;
                pendingBlockedNumber = null;
                CallHandler.getInstance();
                CallHandler.onCallEnded(context);
            } else if (state.equalsIgnoreCase(TelephonyManager.EXTRA_STATE_OFFHOOK)) {
                // Ringing followed by off-hook means the incoming call was picked up.
                if (callState == 1) {
                    // Picked incoming call
                    AppLog.logNotice("Picked incoming Call");
                    if (pendingBlockedNumber != null && !pendingBlockedNumber.isEmpty()) {
                        BlockList.getInstance().endCall(context);
                        blockCall(context, pendingBlockedNumber);
                        pendingBlockedNumber = null;
                    }

                    CallHandler.getInstance();
                    // Runs on every pickup, blocked or not.
                    CallHandler.onCallEnded(context);
                } else if (callState == 2) {
                    // Making outgoing call
                    inCall = true;
                    AppLog.logNotice("Making outgoing Call");
                    // callNumber is null if no outgoing-call broadcast set it first.
                    handleCall(context, callNumber, false);
                }
            }
        }
    }

    /**
     * Logs a blocked call as a type-1 record under "C", keyed by the current time in milliseconds.
     * A JSON failure skips the log entry but the toast still shows.
     */
    private static void blockCall(Context context, String number) {
        CallRecord callRecord = new CallRecord(number);
        callRecord.number = number;
        callRecord.timestamp = "" + System.currentTimeMillis();
        callRecord.type = 1;
        try {
            String recordData = callRecord.toJson().toString();
            BlockLog.getInstance();
            BlockLog.add("C", callRecord.timestamp, recordData);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Toast toast = Toast.makeText(context, "Incoming Call blocked.", Toast.LENGTH_SHORT);
        toast.show();
    }

    private static void handleCall(Context context, String number, boolean inbound) {
        AppLog.log((inbound ? "Incoming" : "Outgoing") + " call from " + number);
        CallHandler.getInstance();
        CallHandler.onCallStarted(context);
        CallHandler.getInstance();
        CallHandler.showCallerInfo(number, inbound);
    }
}
