package com.albevex.core.libs.callmanager;

public final class CallEvent {

    public final int state;
    public final String number;
    public final long timestamp;

    public CallEvent(int state, String number) {
        this.state = state;
        this.number = number;
        // The time is taken when the object is built, not from the telephony event.
        this.timestamp = System.currentTimeMillis();
    }
}
