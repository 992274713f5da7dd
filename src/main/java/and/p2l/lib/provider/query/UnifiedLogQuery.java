/*
 * Merges call and SMS rows into one ten-column layout so both kinds can be listed and sorted
 * together. adjustRow copies a call row or an SMS row into the columns for its kind and records
 * the kind in column 1. readItem later uses that kind to read a CallEntry or SmsMessageData back
 * out. The kinds 5, 7, 10 and 11 equal the getIdColumn values of CallLogQuery, CallNumberQuery,
 * SmsQuery and SmsAddressQuery.
 */
package and.p2l.lib.provider.query;

import android.database.Cursor;
import android.provider.BaseColumns;
import android.provider.CallLog;
import android.provider.Telephony.Sms;

import java.util.Comparator;

public final class UnifiedLogQuery extends ProviderQuery {

    public UnifiedLogQuery() {
        super();
    }

    public static final String[] PROJECTION = {BaseColumns._ID, "type", CallLog.Calls.NUMBER, CallLog.Calls.DATE, CallLog.Calls.TYPE, CallLog.Calls.DURATION,
            Sms.ADDRESS, Sms.DATE, Sms.BODY, "sms_type"}; // notice that some columns repeat

    @Override
    public final int getIdColumn() {
        return 12;
    }

    @Override
    public final Object readItem(Cursor c) {
        int type = Integer.parseInt(c.getString(1));
        Object entry = null;
        // 5 and 7 are call entries, 10 and 11 are SMS entries
        if (type == 5 || type == 7) {
            entry = CallLogQuery.readCallAt(c, new int[] { 2, 4, 3, 5 });
        } else if (type == 10 || type == 11) {
            entry = SmsAddressQuery.readSmsAt(c, new int[] { 6, 7, 8, 9 });
        }
        return entry;
    }

    @Override
    public final String[] adjustRow(String[] row, int dataType) {
        String[] combined = new String[PROJECTION.length];
        combined[0] = row[0];
        combined[1] = String.valueOf(dataType);
        // For example, the call row [12, 555, 1000, 1, 30] with dataType 5 becomes [12, 5, 555,
        // 1000, 1, 30] followed by four nulls.
        if (dataType == 5 || dataType == 7) {
            combined[2] = row[1]; // Number
            combined[3] = row[2]; // Date
            combined[4] = row[3]; // Type
            combined[5] = row[4]; // Duration
        } else if (dataType == 10 || dataType == 11) {
            combined[6] = row[1]; // Address
            combined[7] = row[2]; // Date
            combined[8] = row[3]; // Body
            combined[9] = row[4]; // Type
            // The SMS date is also copied to column 3 so that BY_DATE sorts both kinds on one
            // column.
            combined[3] = row[2]; // Date
        }
        return combined;
    }

    public static Comparator<String[]> BY_DATE = new Comparator<String[]>() {
        public int compare(String[] e1, String[] e2) {
            return e1[3].compareTo(e2[3]); // Column 3 is Date in this combined projection
        }
    };
}
