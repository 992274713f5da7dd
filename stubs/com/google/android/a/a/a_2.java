package com.google.android.a.a;

/** Stand-in for the Play licensing obfuscator (obfuscated name); it holds nothing. */
public class a_2 {

    public a_2(byte[] salt, String packageName, String deviceId) {
    }
}
