package com.google.android.gms.common;

/** Stand-in for Play services' ConnectionResult: the result code of the availability check. */
public class ConnectionResult {
    public static final int SUCCESS = 0;
}
