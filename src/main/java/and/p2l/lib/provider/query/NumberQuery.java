/*
 * Reads the blocked numbers provider with _id and number as columns and turns each row into its
 * number string; it sets no selection, sort order or distinct columns of its own.
 */
package and.p2l.lib.provider.query;

import android.database.Cursor;
import android.provider.BaseColumns;

import and.p2l.lib.provider.BlockedNumberUris;

public final class NumberQuery extends ProviderQuery {

    public NumberQuery() {
        super();
        contentUri = BlockedNumberUris.blockedNumbersUri;
        projection = PROJECTION;
    }

    @Override
    public final int getIdColumn() {
        return 13;
    }

    @Override
    public final Object readItem(Cursor c) {
        return c.getString(1);
    }

    public static final String[] PROJECTION = {BaseColumns._ID, "number"};
}
