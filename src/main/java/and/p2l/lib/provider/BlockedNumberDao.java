/*
 * Keeps the blocked phone numbers in the blocked_numbers table, which it reaches through the
 * content provider. Each row stores the number as given plus the form returned by
 * ContactCache.normalizeNumber, so a lookup can match either one. The instance methods are
 * synchronized on the single instance, which serializes adds, lookups and removals within this
 * process. Each method does nothing, or returns false, while ApplicationMain.appContext is null.
 */
package and.p2l.lib.provider;

import and.p2l.lib.app.ApplicationMain;
import and.p2l.lib.calls.ContactCache;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

public final class BlockedNumberDao {

    private static final BlockedNumberDao INSTANCE = new BlockedNumberDao();

    private BlockedNumberDao() {
    }

    public static BlockedNumberDao getInstance() {
        return INSTANCE;
    }

    /**
     * The provider writes blocked_numbers with replace and the table is UNIQUE(number). Adding a
     * number that is already present therefore replaces its row, with a new _id, rather than
     * adding a second row.
     */
    public synchronized void addNumber(String number) {

        ContentValues values = new ContentValues();
        values.put("number", number);
        String internationalNumber = ContactCache.normalizeNumber(number);
        values.put("internationalNumber", internationalNumber);
        Context context = ApplicationMain.appContext;
        if (context != null) {
            ContentResolver resolver = context.getContentResolver();
            resolver.insert(BlockedNumberUris.blockedNumbersUri, values);
        }
    }

    /**
     * Re-adds every stored number so that its internationalNumber column is recomputed with the
     * current normalizeNumber. Because addNumber replaces by number, the row count stays the same.
     * The nested addNumber call reenters the lock this method already holds, which Java monitors
     * allow.
     */
    public synchronized void renormalizeAllNumbers() {

        Context context = ApplicationMain.appContext;
        if (context != null) {
            ContentResolver resolver = context.getContentResolver();
            Cursor blockedNumberCursor = resolver.query(BlockedNumberUris.blockedNumbersUri, null, null, null, null);
            if (blockedNumberCursor != null) {
                while (blockedNumberCursor.moveToNext()) {
                    addNumber(blockedNumberCursor.getString(blockedNumberCursor.getColumnIndex("number")));
                }
                blockedNumberCursor.close();
            }
        }
    }

    /**
     * Tries an exact match on the raw number first and computes the normalized form only when that
     * fails. For example, if a number was blocked in one format and later arrives in another, the
     * first query finds nothing. The second query still matches whenever both formats normalize to
     * the same string.
     */
    public synchronized boolean containsNumber(String number) {

        boolean contains = false;
        Context context = ApplicationMain.appContext;
        if (context != null) {

            ContentResolver resolver = context.getContentResolver();
            Cursor blockedNumberCursor = resolver.query(BlockedNumberUris.blockedNumbersUri, null, "number=?", new String[]{number}, null);
            if (blockedNumberCursor != null && blockedNumberCursor.moveToNext()) {
                contains = true;
            }
            // Closed before the variable is reused for the second query.
            if (blockedNumberCursor != null) blockedNumberCursor.close();

            if (!contains) {
                String internationalNumber = ContactCache.normalizeNumber(number);
                blockedNumberCursor = resolver.query(BlockedNumberUris.blockedNumbersUri, null, "internationalNumber=?", new String[]{internationalNumber}, null);
                if (blockedNumberCursor != null && blockedNumberCursor.moveToNext()) {
                    contains = true;
                }
                if (blockedNumberCursor != null) blockedNumberCursor.close();
            }
        }
        return contains;
    }

    /**
     * Deletes by the normalized column, not the raw one. Every stored variant that normalizes to
     * the same string is removed in one call, including variants never passed in this exact form.
     */
    public synchronized void removeNumber(String number) {
        try {
            Context context = ApplicationMain.appContext;
            if (context != null) {
                ContentResolver resolver = context.getContentResolver();
                String internationalNumber = ContactCache.normalizeNumber(number);
                resolver.delete(BlockedNumberUris.blockedNumbersUri, "internationalNumber = ?", new String[]{internationalNumber});
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * A null selection deletes all rows in the table.
     */
    public synchronized void removeAllNumbers() {
        try {
            Context context = ApplicationMain.appContext;
            if (context != null) {
                ContentResolver resolver = context.getContentResolver();
                resolver.delete(BlockedNumberUris.blockedNumbersUri, null, null);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

}
