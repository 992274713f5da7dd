package com.a.a;

import android.content.Context;

/** Stand-in for an outside analytics SDK (obfuscated name); it records nothing. */
public final class d {

    public static void a(Context context) {
    }
}
