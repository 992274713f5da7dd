/*
 * Narrows the call log query to every number in the contact group of a given number and ANDs on
 * the parent's call-type filter; every call row is kept rather than one per number.
 */
package and.p2l.lib.provider.query;

import android.provider.CallLog;

import and.p2l.lib.calls.ContactCache;

public class CallNumberQuery extends CallLogQuery {

    public CallNumberQuery(LogFilter filter) {
        super(filter);
    }

    @Override
    public int getIdColumn() {
        return 7;
    }

    /**
     * Phone group.
     */
    String[] numbers = null;

    @Override
    protected String getSelection(Object params) {
        String selectionText = null;
        if (params != null) {
            String number = (String) params;
            // getSelectionArgs returns this array, so getSelection must run first; when params is
            // null the array is not reset and keeps the last group.
            numbers = ContactCache.getPhoneGroup(number);
            selectionText = buildInClause(CallLog.Calls.NUMBER, numbers.length);
            String parentFilterText = super.getSelection(params);
            if (parentFilterText != null) {
                selectionText += " AND " + parentFilterText;
            }
        }
        return selectionText;
    }

    @Override
    protected String[] getSelectionArgs() {
        return numbers;
    }

    @Override
    protected String getDistinctColumns(Object params) {
        return null;
    }
}
