package org.acra;

/** Stand-in for ACRA's configuration (obfuscated name): k() reads the report URL, a() sets it. */
public class a_2 {
    private String formUri = "";

    public String k() {
        return formUri;
    }

    public void a(String uri) {
        formUri = uri;
    }
}
