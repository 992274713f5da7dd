package org.acra.sender;

/** Stand-in for ACRA's HTTP sender: only the method and type names the app's settings use. */
public class HttpSender {

    /**
     * ACRA's enums also have POST (here only PUT) and FORM (here only JSON).
     */
    public enum Method {
        PUT
    }

    public enum Type {
        JSON
    }
}
