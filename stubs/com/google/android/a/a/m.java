package com.google.android.a.a;

import android.content.Context;

/** Stand-in for the Play licensing policy (obfuscated name); it holds nothing. */
public class m {

    public m(Context context, a_2 obfuscator) {
    }
}
