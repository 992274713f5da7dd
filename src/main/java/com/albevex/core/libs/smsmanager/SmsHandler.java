package com.albevex.core.libs.smsmanager;

public interface SmsHandler  {
    /**
     * Return true when the message is consumed. False leads to onSmsUnhandled and, for the default
     * SMS app on SMS_DELIVER, an inbox row.
     */
    public boolean onSmsIntercept(android.content.Context ctx, final String sender, final com.albevex.core.libs.smsmanager.SmsMessageData sms, final String action);
    public void onSmsUnhandled(android.content.Context ctx, com.albevex.core.libs.smsmanager.SmsMessageData sms);
}
