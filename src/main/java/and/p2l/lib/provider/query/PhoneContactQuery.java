/*
 * Lists phone entries from the contacts provider ordered by display name, optionally filtered by a
 * search text on name or number. As rows are read, each number's contact id and name are stored in
 * ContactCache, where ContactLocationQuery later looks names up.
 */
package and.p2l.lib.provider.query;

import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import and.p2l.lib.calls.ContactCache;
import and.p2l.lib.entry.CallEntry;

public final class PhoneContactQuery extends ProviderQuery {

    public PhoneContactQuery() {
        contentUri = Phone.CONTENT_URI;
        projection = PROJECTION;
    }

    @Override
    public final int getIdColumn() {
        return 4;
    }

    @Override
    public final Object readItem(Cursor c) {
        String num = c.getString(1);
        CallEntry entry = null;
        // Rows without a number give null and add nothing to the cache.
        if (num != null) {
            entry = new CallEntry(num);
            String cname = c.getString(3);
            // A missing display name is cached as an empty string.
            if (cname == null)
                cname = "";
            // insert in ContactCache
            ContactCache.putContactId(num, c.getLong(2));
            ContactCache.putContactName(num, cname);
        }
        return entry;
    }

    @Override
    protected String getSortOrder() {
        return Phone.DISPLAY_NAME + " COLLATE NOCASE ASC";
    }

    @Override
    protected String getDistinctColumns(Object params) {
        return Phone.NUMBER + " , " + Phone.DISPLAY_NAME;
    }

    @Override
    protected String getSelection(Object params) {
        // A null or empty searchText means no filter at all.
        if (searchText == null || searchText.equals("")) {
            return null;
        } else {
            // The two placeholders here match the two arguments that getSelectionArgs returns for
            // the same searchText.
            return Phone.DISPLAY_NAME + " LIKE ? OR " + Phone.NUMBER + " LIKE ?";
        }
    }

    @Override
    protected String[] getSelectionArgs() {
        if (searchText == null || searchText.equals("")) {
            return null;
        } else {
            String arg = "%" + searchText + "%";
            return new String[] {arg, arg};
        }
    }

    public static final String[] PROJECTION = {Phone._ID, Phone.NUMBER, Phone.CONTACT_ID, Phone.DISPLAY_NAME};
}
