package com.albevex.core.libs.callmanager;

import android.telephony.TelephonyManager;

public final class CallState {

    public static enum CallEventType {
        UNKNOWN, NEW_OUTGOING_CALL, NEW_INCOMING_CALL, INCOMING_CALL_ANSWERED, HANGUP_INCOMING_CALL, HANGUP_OUTGOING_CALL, MISSED_CALL, NEW_INCOMING_CALL_WHILE_BUSY, INCOMING_CALL_HANDLED_WHILE_BUSY

    }

    /**
     * Shared across all numbers. busy is true while any call is off hook, and lastState seeds new
     * instances.
     */
    public static boolean busy = false;

    public static int lastState = TelephonyManager.CALL_STATE_IDLE;
    public int state;

    public boolean isIncoming;

    public CallState() {
        this.state = lastState;
        // A new entry counts as incoming until it is seen going from IDLE to OFFHOOK.
        this.isIncoming = true;
    }
}
