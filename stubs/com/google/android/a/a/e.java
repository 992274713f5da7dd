package com.google.android.a.a;

import android.content.Context;

/**
 * Stand-in for the Play licensing checker (obfuscated name). It always refuses: every check
 * answers "don't allow" with the not-licensed reason.
 */
public class e {
    /** Play licensing's reason code for "not licensed". */
    private static final int NOT_LICENSED = 0x0231;

    public e(Context context, m policy, String publicKey) {
    }

    /** Checks access. */
    public void a(f callback) {
        callback.b(NOT_LICENSED);
    }

    /** Releases the checker. */
    public void a() {
    }
}
