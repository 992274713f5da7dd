package com.albevex.core.libs.callmanager;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.albevex.core.libs.callmanager.CallState.CallEventType;
import com.albevex.core.util.Logger;

import java.util.HashMap;

/**
 * Sticky service that listens for call-state changes and keeps a CallState per number to classify
 * transitions. The running flag follows onCreate and onDestroy so callers can tell whether to
 * start it.
 */
public class ServiceCallManager extends Service {

    private final CallStateListener phoneListener = new CallStateListener();
    /**
     * Keyed by phone number and cleared on every IDLE, so it only holds numbers seen since the
     * phone was last idle.
     */
    private final HashMap<String, CallState> callStates = new HashMap<String, CallState>(2);

    /*
     * Binding utilites
     */
    private final IBinder binder = new LocalBinder();

    private CallListener listener;

    public final void setListener(CallListener listener) {
        this.listener = listener;
    }

    public final void clearListener() {
        if (this.listener != null) {
            this.listener = null;
        }
    }

    /**
     * Static, so it reflects only this process. It is set in onCreate and cleared in onDestroy.
     */
    private static boolean running = false;

    public static boolean isRunning() {
        return running;
    }

    public final class LocalBinder extends Binder {

        ServiceCallManager getService() {
            return ServiceCallManager.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        TelephonyManager telMan = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // Must be undone with LISTEN_NONE in onDestroy, or the telephony service keeps calling
        // this listener after the service is gone.
        telMan.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);
        running = true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        TelephonyManager telMan = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        telMan.listen(phoneListener, PhoneStateListener.LISTEN_NONE);
        running = false;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        // START_STICKY asks the system to recreate the service after it is killed, which keeps the
        // call-state listener registered.
        return START_STICKY;
    }

    private final class CallStateListener extends PhoneStateListener {

        @Override
        public final void onCallStateChanged(int state, String incomingNumber) {
            // This block only logs. stateString stays "null" for a state none of the cases match.
            if (listener != null) {
                CallEvent event = new CallEvent(state, incomingNumber);

                String stateString = "null";
                switch (event.state) {
                    case TelephonyManager.CALL_STATE_IDLE:
                        stateString = TelephonyManager.EXTRA_STATE_IDLE;
                        break;
                    case TelephonyManager.CALL_STATE_OFFHOOK:
                        stateString = TelephonyManager.EXTRA_STATE_OFFHOOK;
                        break;
                    case TelephonyManager.CALL_STATE_RINGING:
                        stateString = TelephonyManager.EXTRA_STATE_RINGING;
                        break;
                }

                Logger.debug("From:CustomPhoneStateListener,State:" + stateString + ",Number:" + event.number + ",Action:null," + "Time:" + System.currentTimeMillis());
            }

            // Called even with no listener set; onCallEvent returns early in that case.
            onCallEvent(incomingNumber, state);
        }
    }

    /**
     * Classifies a raw CALL_STATE_* value using the previous state stored for that number.
     * Example: RINGING then IDLE for one number gives MISSED_CALL. RINGING then OFFHOOK gives
     * INCOMING_CALL_ANSWERED, or INCOMING_CALL_HANDLED_WHILE_BUSY when a call was already off
     * hook.
     */
    public final void onCallEvent(String number, int callEvent) {
        if (listener == null) {
            return;
        }
        // Events without a number are never tracked.
        if (number == null || number.equals("")) {
            return;
        }
        CallState state = callStates.get(number);
        if (state == null) {
            // A new entry starts from the global lastState, not from IDLE. A second number
            // arriving during a call therefore begins as OFFHOOK, and its RINGING maps to
            // NEW_INCOMING_CALL_WHILE_BUSY.
            state = new CallState();
            callStates.put(number, state);
        }

        CallState.CallEventType eventType = CallEventType.UNKNOWN;
        switch (state.state) {
            case TelephonyManager.CALL_STATE_IDLE:
                switch (callEvent) {
                    case TelephonyManager.CALL_STATE_RINGING:
                        if (CallState.busy) {
                            eventType = CallEventType.NEW_INCOMING_CALL_WHILE_BUSY;
                        } else {
                            eventType = CallEventType.NEW_INCOMING_CALL;
                        }
                        break;
                    case TelephonyManager.CALL_STATE_OFFHOOK:
                        // An entry that goes straight from IDLE to OFFHOOK is marked outgoing, so
                        // its later IDLE gives HANGUP_OUTGOING_CALL.
                        state.isIncoming = false;
                        eventType = CallEventType.NEW_OUTGOING_CALL;
                        break;
                }
                break;
            case TelephonyManager.CALL_STATE_OFFHOOK:
                switch (callEvent) {

                    case TelephonyManager.CALL_STATE_RINGING:
                        if (CallState.busy) {
                            eventType = CallEventType.NEW_INCOMING_CALL_WHILE_BUSY;
                        } else {
                            eventType = CallEventType.NEW_INCOMING_CALL;
                        }
                        break;
                    case TelephonyManager.CALL_STATE_IDLE:
                        if (state.isIncoming) {
                            eventType = CallEventType.HANGUP_INCOMING_CALL;
                        } else {
                            eventType = CallEventType.HANGUP_OUTGOING_CALL;
                        }
                        break;
                    case TelephonyManager.CALL_STATE_OFFHOOK:
                        if (!state.isIncoming) {
                            eventType = CallEventType.NEW_OUTGOING_CALL;
                        }
                        break;
                }
                break;
            case TelephonyManager.CALL_STATE_RINGING:
                switch (callEvent) {
                    case TelephonyManager.CALL_STATE_IDLE:
                        eventType = CallEventType.MISSED_CALL;
                        break;
                    case TelephonyManager.CALL_STATE_OFFHOOK:
                        if (CallState.busy) {
                            eventType = CallEventType.INCOMING_CALL_HANDLED_WHILE_BUSY;
                        } else {
                            eventType = CallEventType.INCOMING_CALL_ANSWERED;
                        }
                        break;
                }
                break;
        }

        state.state = callEvent;
        // IDLE also clears busy and OFFHOOK sets it. RINGING leaves busy unchanged.
        CallState.lastState = callEvent;

        switch (callEvent) {
            case TelephonyManager.CALL_STATE_IDLE:
                CallState.busy = false;
                CallState.lastState = TelephonyManager.CALL_STATE_IDLE;
                break;
            case TelephonyManager.CALL_STATE_OFFHOOK:
                CallState.busy = true;
                break;
        }
        callStates.put(number, state);

        // Only MISSED_CALL is delivered from here; other event types are only logged. Listeners
        // get those through CallManager.dispatchCallEvent from the broadcast receiver.
        if (eventType == CallEventType.MISSED_CALL) {
            notifyListener(number, eventType);
        }
        Logger.error("CallEvent : " + eventType);
        if (callEvent == TelephonyManager.CALL_STATE_IDLE) {
            // Any IDLE clears every tracked number, not just the current one.
            callStates.clear();
        }
    }

    /**
     * Maps an event type to its listener callback. UNKNOWN has no case and is dropped, and nothing
     * happens when no listener is set.
     */
    public final void notifyListener(String number, CallEventType status) {
        if (listener != null) {
            switch (status) {
                case MISSED_CALL:
                    listener.onMissedCall(this, number);
                    break;

                case NEW_OUTGOING_CALL:
                    listener.onOutgoingCall(this, number);
                    break;
                case NEW_INCOMING_CALL:
                    listener.onIncomingCall(this, number);
                    break;
                case HANGUP_OUTGOING_CALL:
                    listener.onOutgoingCallHangUp(this);
                    break;
                case HANGUP_INCOMING_CALL:
                    listener.onIncomingCallHangUp(this);
                    break;
                case INCOMING_CALL_ANSWERED:
                    listener.onCallAnswered(this);
                    break;
                case NEW_INCOMING_CALL_WHILE_BUSY:
                    listener.onIncomingCallWhileBusy(this, number);
                    break;
                case INCOMING_CALL_HANDLED_WHILE_BUSY:
                    listener.onIncomingCallHandledWhileBusy(this);
                    if (callStates != null) {
                        // Drops the waiting number's entry, so a later event for it starts again
                        // from the global lastState.
                        callStates.remove(number);
                    }
                    break;
            }
        }
    }
}
