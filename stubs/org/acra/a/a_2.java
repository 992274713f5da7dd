package org.acra.a;

import org.acra.sender.HttpSender;

/**
 * Stand-in for ACRA's report settings annotation (obfuscated names): O method, P type, j form key,
 * k report URL, l login, m password.
 */
public @interface a_2 {
    HttpSender.Method O();

    HttpSender.Type P();

    String j();

    String k();

    String l();

    String m();
}
