package com.albevex.core.libs.callmanager;

import android.content.Context;

/**
 * Callbacks receive the ServiceCallManager as context. The hangup and answer callbacks carry no
 * number, so callers must remember it from the earlier callback.
 */
public interface CallListener {

    /**
     * @param context
     * @param number (can be null)
     *
     * An incoming call occurred
     */
    public void onIncomingCall(Context context, String number);
    /**
     * A new call was received while the phone was busy on a call.
     * @param context
     * @param number (can be null)
     */
    public void onIncomingCallWhileBusy(Context context, String number);
    /**
     * A call received while the phone was busy on a call was handled.
     * @param context
     */
    public void onIncomingCallHandledWhileBusy(Context context);
    /**
     * @param context
     * @param number (can be null)
     * Outgoing call started
     */
    public void onOutgoingCall(Context context, String number);

    /**
     * Incoming call ended
     */
    void onIncomingCallHangUp(Context context);

    /**
     * Outgoing call ended
     */
    void onOutgoingCallHangUp(Context context);

    /**
     * The call was answered
     */
    void onCallAnswered(Context context);

    /**
     * A missed call was notified
     */
    public void onMissedCall(Context context, String number);

}
