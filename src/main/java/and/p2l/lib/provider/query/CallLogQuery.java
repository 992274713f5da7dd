/*
 * Queries the call log for id, number, date, type and duration, and can limit results to one call
 * type through the LogFilter passed to the constructor. readItem turns a cursor row into a
 * CallEntry through readCallAt, which other queries reuse with their own column positions. readRow
 * turns a row into strings that BY_DATE can sort. Results are requested newest first.
 */
package and.p2l.lib.provider.query;

import android.database.Cursor;
import android.net.Uri;
import android.provider.CallLog;

import java.util.Comparator;

import and.p2l.lib.entry.CallEntry;

public class CallLogQuery extends ProviderQuery {

    public CallLogQuery(LogFilter filter) {
        super();
        contentUri = CALLS_URI;
        projection = PROJECTION;
        this.filter = filter;
    }

    public static final Uri CALLS_URI = Uri.parse("content://call_log/calls");

    @Override
    public int getIdColumn() {
        return 5;
    }

    @Override
    public final Object readItem(Cursor c) {
        // Positions follow PROJECTION as number, type, date and duration, which is the argument
        // order readCallAt expects.
        return readCallAt(c, new int[] {1, 3, 2, 4});
    }

    @Override
    public final String[] readRow(Cursor c) {
        String[] row = new String[PROJECTION.length];
        row[0] = c.getString(0);
        row[1] = c.getString(1);
        row[2] = c.getLong(2) + "";
        row[3] = c.getInt(3) + "";
        row[4] = c.getString(4) + "";
        return row;
    }

    public static Comparator<String[]> BY_DATE = new Comparator<String[]>() {
        public int compare(String[] e1, String[] e2) {
            // Dates are compared as text in ascending order; millisecond values with the same
            // digit count sort the same as their numbers.
            return e1[2].compareTo(e2[2]);
        }
    };

    public static Object readCallAt(Cursor c, int[] columns) {
        String num = c.getString(columns[0]);
        CallEntry call = new CallEntry(num);
        call.callType = c.getInt(columns[1]);
        call.callTime = c.getLong(columns[2]);
        call.duration = c.getString(columns[3]);
        return call;
    }

    LogFilter filter;

    @Override
    protected String getSortOrder() {
        return CallLog.Calls.DATE + " DESC";
    }

    @Override
    protected String getDistinctColumns(Object params) {
        return CallLog.Calls.NUMBER;
    }

    @Override
    protected String getSelection(Object params) {
        int typeScope = -1;
        if (filter == LogFilter.ONLY_OUTGOING_CALLS) {
            typeScope = CallLog.Calls.OUTGOING_TYPE;
        } else if (filter == LogFilter.ONLY_INCOMING_CALLS) {
            typeScope = CallLog.Calls.INCOMING_TYPE;
        } else if (filter == LogFilter.ONLY_MISSED_CALLS) {
            typeScope = CallLog.Calls.MISSED_TYPE;
        }
        // ALL, ONLY_CALLS and ONLY_SMS leave typeScope at -1, so no type restriction is applied;
        // ONLY_MISSED_CALLS gives the TYPE column equal to MISSED_TYPE.
        return typeScope == -1 ? null : CallLog.Calls.TYPE + " = " + typeScope;
    }

    public static final String[] PROJECTION = {CallLog.Calls._ID, CallLog.Calls.NUMBER, CallLog.Calls.DATE, CallLog.Calls.TYPE, CallLog.Calls.DURATION};
}
