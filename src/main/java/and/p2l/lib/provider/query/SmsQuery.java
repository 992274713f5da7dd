/*
 * Queries the SMS provider for inbox and sent messages and turns each row into SmsMessageData.
 * readSmsAt takes the column positions of address, date, body and type, so queries with wider rows
 * can reuse it.
 */
package and.p2l.lib.provider.query;

import android.database.Cursor;
import android.net.Uri;
import android.provider.Telephony.Sms;

import com.albevex.core.libs.smsmanager.SmsMessageData;

public class SmsQuery extends ProviderQuery {

    public static final Uri SMS_URI = Uri.parse("content://sms/");

    public static final String[] PROJECTION = {Sms._ID, Sms.ADDRESS, Sms.DATE, Sms.BODY, Sms.TYPE};

    public SmsQuery() {
        super();
        contentUri = SMS_URI;
        projection = PROJECTION;
    }

    @Override
    public int getIdColumn() {
        return 10;
    }

    @Override
    public final Object readItem(Cursor c) {
        return readSms(c);
    }

    public static SmsMessageData readSms(Cursor c) {
        return readSmsAt(c, new int[] { 1, 2, 3, 4 });
    }

    public static SmsMessageData readSmsAt(Cursor c, int[] columns) {
        // The message id is always read from column 0, whatever positions are passed.
        String id = c.getString(0);
        String address = c.getString(columns[0]);
        String dateStr = c.getString(columns[1]);
        String body = c.getString(columns[2]);
        int type = c.getInt(columns[3]);
        // The date is read as text and then parsed, so a null or non-numeric value throws
        // NumberFormatException.
        long date = Long.parseLong(dateStr);
        return new SmsMessageData(id, address, body, date, type);
    }

    @Override
    protected String getSelection(Object params) {
        // type
        // = 1 inbox, 2 sent. 3 draft, 4 outbox, 5 failed, 6 queued
        return " (" + Sms.TYPE + " = '" + Sms.MESSAGE_TYPE_INBOX + "' OR " + Sms.TYPE + " = '" + Sms.MESSAGE_TYPE_SENT + "') ";
    }
}
