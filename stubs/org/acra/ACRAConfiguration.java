package org.acra;

/** Stand-in for ACRA's configuration: the report URL the app reads and sets. */
public class ACRAConfiguration {
    private String formUri = "";

    public String formUri() {
        return formUri;
    }

    public void setFormUri(String uri) {
        formUri = uri;
    }
}
