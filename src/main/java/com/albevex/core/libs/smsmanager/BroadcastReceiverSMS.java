package com.albevex.core.libs.smsmanager;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Telephony;
import android.telephony.SmsMessage;

import com.albevex.core.util.ActivityRegistry;

import java.util.HashMap;
import java.util.Map;

/**
 * Handles sent-SMS results and incoming SMS, passing each sender's message to the static handler.
 * abortBroadcast only takes effect for ordered broadcasts.
 */
public class BroadcastReceiverSMS extends BroadcastReceiver {

    /**
     * Static, so setHandler must run before any SMS broadcast arrives.
     */
    protected static SmsHandler handler = null;

    public static void setHandler(SmsHandler handler) {
        BroadcastReceiverSMS.handler = handler;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        if (processIntent(this, context, intent)) {
            abortBroadcast();
        }
    }

    /**
     * Shared with other receivers through the receiver parameter, which supplies the result code.
     * Returns true only when the caller should abort the broadcast.
     */
    public static boolean processIntent(BroadcastReceiver receiver, Context context, Intent intent) {

        boolean intercepted = false;

        String action = intent.getAction();

        if ("com.android.mms.transaction.MESSAGE_SENT".equals(action)) {

            // RESULT_OK marks the stored message as sent. Any other code only shows a failure
            // message and leaves the row unchanged.
            final int result = receiver.getResultCode();

            final Uri uri = intent.getData();

            if (uri != null) {

                if (result == Activity.RESULT_OK) {
                    ContentValues values = new ContentValues(1);
                    values.put(Telephony.Sms.TYPE, Telephony.Sms.MESSAGE_TYPE_SENT);
                    // Rewrites only the message type of the row at uri to MESSAGE_TYPE_SENT.
                    context.getContentResolver().update(uri, values, null, null);
                    ActivityRegistry.showMessage(context, "SMS sent", true);
                    context.sendBroadcast(new Intent("ACTION_SMS_SENT_SUCCESS"));
                } else {
                    ActivityRegistry.showMessage(context, "Failed to send SMS", true);
                }

            }

        } else if (Telephony.Sms.Intents.SMS_RECEIVED_ACTION.equals(action)
                || Telephony.Sms.Intents.SMS_DELIVER_ACTION.equals(action)) {

            Map<String, SmsMessageData> messages;
            try {
                messages = parseMessages(intent);
            } catch (Exception e) {
                e.printStackTrace();
                return intercepted;
            }
            // Counts intercepted senders. The broadcast is aborted only when exactly one sender is
            // present. Example: two senders, both intercepted, give count 2 and no abort.
            int count = 0;

            if (messages != null && intent.getExtras() != null) {

                // One pass per sender, since multi-part messages were already joined in
                // parseMessages.
                for (String sender : messages.keySet()) {
                    boolean ignoredSms = false;
                    SmsMessageData sms = messages.get(sender);

                    ignoredSms = handler.onSmsIntercept(context, sender, sms, action);

                    // From API 19, only the default SMS app receives SMS_DELIVER and must write
                    // the inbox row itself.
                    if (DefaultSmsHelper.getInstance().isDefaultSmsApp() && !ignoredSms && action != null && action.equals(Telephony.Sms.Intents.SMS_DELIVER_ACTION) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        ContentValues values = new ContentValues();
                        values.put(Telephony.Sms.ADDRESS, sender);
                        values.put(Telephony.Sms.BODY, sms.body);
                        values.put(Telephony.Sms.DATE, sms.date);

                        // The new row's id replaces the messageId of "0" set in parseMessages.
                        Uri uri = context.getContentResolver().insert(Telephony.Sms.Inbox.CONTENT_URI, values);
                        String messageId = uri.getLastPathSegment();
                        if (sms != null)
                            sms.messageId = messageId;
                    }


                    if (!ignoredSms)
                        handler.onSmsUnhandled(context, sms);

                    if (ignoredSms) {
                        count++;
                    }

                }
                // Only a single intercepted sender aborts the broadcast
                intercepted = (count > 0 && messages.size() == 1);
            }

        } else if (Telephony.Sms.Intents.WAP_PUSH_RECEIVED_ACTION.equals(action)) {

        } else if (Telephony.Sms.Intents.WAP_PUSH_DELIVER_ACTION.equals(action)) {

        }
        return intercepted;
    }

    /**
     * Groups PDUs by originating address and appends bodies in PDU order, so a three-part message
     * from one sender becomes one entry. The date comes from that sender's first PDU. Returns null
     * when the intent has no pdus extra.
     */
    private static Map<String, SmsMessageData> parseMessages(Intent intent) {
        Bundle extras = intent.getExtras();
        if (extras != null && extras.containsKey("pdus")) {
            Object[] pdus = (Object[]) extras.get("pdus");
            if (pdus != null) {
                Map<String, SmsMessageData> smsMessages = new HashMap<String, SmsMessageData>(pdus.length);
                SmsMessage[] sms = new SmsMessage[pdus.length];
                for (int i = 0; i < sms.length; i++) {
                    sms[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);
                    String sender = sms[i].getOriginatingAddress();
                    String content = sms[i].getMessageBody();
                    if (!smsMessages.containsKey(sender)) {
                        final long timestamp = sms[i].getTimestampMillis();
                        final SmsMessageData smsMessageData = new SmsMessageData("0", sender, content, timestamp, Telephony.Sms.MESSAGE_TYPE_INBOX);
                        smsMessages.put(sender, smsMessageData);
                    } else {
                        SmsMessageData data = smsMessages.get(sender);
                        data.body += content;
                    }
                }
                return smsMessages;
            }
        }
        return null;
    }
}
