package com.a.a;

import android.content.Context;

/** Stand-in for an outside analytics SDK, under the short name the app calls; it records nothing. */
public final class d {

    public static void a(Context context) {
    }
}
