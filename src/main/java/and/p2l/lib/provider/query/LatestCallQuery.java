/*
 * Returns only the newest call in a number's contact group, because LIMIT 1 is carried in the
 * date-descending sort order.
 */
package and.p2l.lib.provider.query;

import android.provider.CallLog;

public final class LatestCallQuery extends CallNumberQuery {

    public LatestCallQuery(LogFilter filter) {
        super(filter);
    }

    @Override
    public final int getIdColumn() {
        return 9;
    }

    @Override
    protected String getSortOrder() {
        return CallLog.Calls.DATE + " DESC LIMIT 1";
    }

}
