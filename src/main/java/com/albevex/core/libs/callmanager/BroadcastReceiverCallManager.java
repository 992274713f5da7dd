package com.albevex.core.libs.callmanager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.albevex.core.libs.callmanager.CallState.CallEventType;
import com.albevex.core.util.Logger;
import com.albevex.core.util.ServiceLauncher;

/**
 * Receives phone-state and outgoing-call broadcasts and forwards them to CallManager as
 * CallEventType values. State is kept in static fields so it carries over between receiver
 * instances.
 */
public class BroadcastReceiverCallManager extends BroadcastReceiver {
    private static String callNumber = null;
    // 1 = incoming call, 2 = outgoing call
    private static int callType = 0;
    public static boolean inCall = false;
    private static String lastState;

    @Override
    public void onReceive(Context context, Intent intent) {

        // Starts the service on any broadcast so CallManager can bind to it. Events dispatched
        // before that binding connects are dropped by CallManager.
        if (!ServiceCallManager.isRunning()) {
            ServiceLauncher.startServiceWithExtras(context, ServiceCallManager.class);
        }

        if (intent.getExtras() == null) {
            return;
        }

        final String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
        final String number = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
        final String action = intent.getAction();

        // If state is not changed, do nothing.
        if (state != null && state.equals(lastState)) {
            return;
        }

        if (null != action) {
            // The outgoing-call broadcast carries no EXTRA_STATE, so a null state marks it here. A
            // null state never matches lastState, so it is never skipped. The OFFHOOK broadcast
            // that follows for the same call only logs, because callType is then 2.
            if (action.equals(Intent.ACTION_NEW_OUTGOING_CALL) && (state == null)) {
                callType = 2;
                callNumber = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
                inCall = true;
                Logger.error("Outgoing Call Number Fetched " + callNumber);
                CallManager.getInstance().dispatchCallEvent(callNumber, CallEventType.NEW_OUTGOING_CALL);
            } else if (action.equals(TelephonyManager.ACTION_PHONE_STATE_CHANGED)) {
                if (state.equalsIgnoreCase(TelephonyManager.EXTRA_STATE_RINGING)) {
                    Logger.error("Incoming Call from number " + number);
                    callType = 1;
                    inCall = true;
                    CallManager.getInstance().dispatchCallEvent(number, CallEventType.NEW_INCOMING_CALL);
                } else if (state.equalsIgnoreCase(TelephonyManager.EXTRA_STATE_IDLE)) {
                    // Perform Call Completion Action
                    inCall = false;
                    callNumber = null;
                    // callType is not reset on IDLE. An IDLE with callType 0, meaning no earlier
                    // ringing or outgoing broadcast, falls to the else branch and reports an
                    // outgoing hangup.
                    Logger.error("Disconnected "+(callType == 1 ? "Incoming":"Outgoing")+" Call");
                    if (callType == 1)
                        CallManager.getInstance().dispatchCallEvent(number, CallEventType.HANGUP_INCOMING_CALL);
                    else
                        CallManager.getInstance().dispatchCallEvent(number, CallEventType.HANGUP_OUTGOING_CALL);
                } else if (state.equalsIgnoreCase(TelephonyManager.EXTRA_STATE_OFFHOOK)) {
                    if (callType == 1) {
                        Logger.error("Picked Incoming Call");
                        CallManager.getInstance().dispatchCallEvent(number, CallEventType.INCOMING_CALL_ANSWERED);
                    } else if (callType == 2) {
                        Logger.error("Making Outgoing Call");
                    }
                } else {
                    Logger.error("Unknown call state : " + state);
                }
            }
        }
        // Update last state to current state.
        lastState = state;
    }
}
