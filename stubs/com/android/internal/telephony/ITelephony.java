/*
 * The platform's hidden interface declares many more methods than endCall.
 */
package com.android.internal.telephony;

/**
 * Stand-in for the device's hidden call-control interface: the one call the app makes. Current
 * Android versions no longer have it.
 */
public interface ITelephony {
    boolean endCall();
}
