/*
 * Groups the PDUs of an incoming SMS broadcast into one record per sender, joining multi-part
 * bodies. When SMS blocking is on, blocked senders are logged and, for a single-sender broadcast,
 * the broadcast is aborted. One unblocked record may be shown as a popup through CallHandler.
 */
package and.p2l.lib.app;

import and.common.util.AppPrefs;
import and.p2l.lib.blocking.BlockList;
import and.p2l.lib.model.SmsRecord;
import and.p2l.lib.provider.BlockLog;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;

public class BroadcastReceiverSMS extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Map<String, SmsRecord> smsInBox = null;

        try {
            Bundle bundle = intent.getExtras();
            if (bundle != null && bundle.containsKey("pdus")) {
                Object[] pdus = (Object[]) bundle.get("pdus");
                if (pdus != null) {
                    int nbrOfMessages = pdus.length;
                    smsInBox = new HashMap<String, SmsRecord>(nbrOfMessages);
                    SmsMessage[] smsMessage = new SmsMessage[nbrOfMessages];
                    for (int i = 0; i < nbrOfMessages; i++) {
                        smsMessage[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);
                        String fromNumber = smsMessage[i].getOriginatingAddress();
                        String smsBody = smsMessage[i].getMessageBody();
                        // Parts are joined in PDU order; the timestamp comes from the sender's
                        // first part.
                        if (!smsInBox.containsKey(fromNumber)) {
                            String dateStr = "" + smsMessage[i].getTimestampMillis();
                            SmsRecord smsRecord = new SmsRecord("0", fromNumber, smsBody, dateStr, 1);
                            smsInBox.put(fromNumber, smsRecord);
                        } else {
                            // Multi-part message: append to the record of the same sender
                            SmsRecord currentRecord = smsInBox.get(fromNumber);
                            String newMsgPart = currentRecord.body + smsBody;
                            currentRecord.body = newMsgPart;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any parse error drops the whole broadcast, blocking and popup included.
            return;
        }

        // Still null when the bundle had no "pdus" entry.
        if (smsInBox == null) return;

        boolean blockMode = AppPrefs.getInstance().getBoolean("BLOCK_SMS");
        boolean showPopupOnSMS = AppPrefs.getInstance().getBoolean("SHOW_SMS_POPUP");

        SmsRecord smsRecord = null;
        boolean abortBroadcast = false;
        int nbrOfUnreadSMS = smsInBox.size();
        Set<String> phoneNumbers = smsInBox.keySet();
        // HashMap order is unspecified, so with several unblocked senders the popup record is
        // whichever comes last.
        for (String fromNumber : phoneNumbers) {
            if (blockMode) {
                BlockList.getInstance();
                if (BlockList.isBlocked(fromNumber)) {
                    SmsRecord blockedRecord = smsInBox.get(fromNumber);
                    try {
                        String recordData = blockedRecord.toJson().toString();
                        BlockLog.getInstance();
                        BlockLog.add("S", blockedRecord.timestamp, recordData);
                        // Set only after the log write succeeds, so a JSON failure lets the
                        // message through.
                        abortBroadcast = true;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    Toast toast = Toast.makeText(context, "SMS blocked.", Toast.LENGTH_SHORT);
                    toast.show();
                    continue;
                }
            }
            if (showPopupOnSMS) {
                smsRecord = smsInBox.get(fromNumber);
            }
        }

        // With more than one sender nothing is aborted, even if every sender is blocked;
        // abortBroadcast only has effect on an ordered broadcast.
        if (abortBroadcast && nbrOfUnreadSMS == 1) abortBroadcast();
        if (smsRecord != null) {
            CallHandler.getInstance();
            CallHandler.showSms(smsRecord);
        }
    }
}
