/*
 * Fetches the single newest call log row that is not outgoing; its selection ignores both params
 * and the LogFilter, and LIMIT 1 travels in the sort order.
 */
package and.p2l.lib.provider.query;

import android.provider.CallLog;

public final class NonOutgoingCallQuery extends CallLogQuery {

    public NonOutgoingCallQuery(LogFilter filter) {
        super(filter);
    }

    @Override
    public final int getIdColumn() {
        return 8;
    }

    @Override
    protected String getSelection(Object params) {
        String selectionText = CallLog.Calls.TYPE + " != " + CallLog.Calls.OUTGOING_TYPE;
        return selectionText;
    }

    @Override
    protected String getSortOrder() {
        return CallLog.Calls.DATE + " DESC LIMIT 1";
    }

}
