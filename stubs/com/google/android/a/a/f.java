package com.google.android.a.a;

/**
 * Stand-in for the Play licensing callback, under its obfuscated name: a = allow, b = don't allow,
 * c = application error.
 */
public interface f {
    void a(int reason);

    void b(int reason);

    void c(int errorCode);
}
