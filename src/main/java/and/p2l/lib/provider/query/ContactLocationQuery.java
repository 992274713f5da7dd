/*
 * Lists contacts from the phone details provider, optionally limited to one country, state and
 * city and to a search text. setSource decodes the location scope from a Bundle, and getSelection
 * builds the matching filter. getSelectionArgs supplies values for the LIKE placeholders only when
 * getSelection added them, so both methods must see the same searchText. readRow fills in the name
 * from ContactCache for BY_NAME.
 */
package and.p2l.lib.provider.query;

import android.database.Cursor;
import android.os.Bundle;
import android.provider.BaseColumns;

import java.util.Comparator;

import and.p2l.lib.calls.ContactCache;
import and.p2l.lib.entry.CallEntry;
import and.p2l.lib.entry.LocationEntry;
import and.p2l.lib.provider.PhoneDetailUris;

public final class ContactLocationQuery extends ProviderQuery {

    public ContactLocationQuery() {
        super();
        contentUri = PhoneDetailUris.phoneDetailsUri;
        projection = PROJECTION;
    }

    @Override
    public final int getIdColumn() {
        return 3;
    }

    @Override
    public final void setSource(Object locationParams) {
        // Our source is a Bundle holding a LocationEntry as JSON
            Bundle extras = (Bundle) locationParams;
            // Build the query
            LocationEntry entry = new LocationEntry();
            if (extras != null) {
                String jsonLocationObject = extras.getString("LocationObject");
                try {
                    // A missing or malformed JSON string is ignored, and the entry keeps its
                    // default fields.
                    entry.fromJson(jsonLocationObject);
                } catch (Exception e) {
                }
            } else {
                // Without a Bundle the scope falls back to viewType 1.
                entry.viewType = 1;
            }
            this.source = entry;
    }

    @Override
    public final Object readItem(Cursor c) {
        String num = c.getString(1);
        return new CallEntry(num);
    }

    @Override
    public final String[] readRow(Cursor c) {
        String[] row = new String[PROJECTION.length];
        row[0] = c.getString(0);
        row[1] = c.getString(1);
        // The name comes from ContactCache by number, not from the contactName column, so BY_NAME
        // orders rows by the cached name.
        row[2] = ContactCache.getContactName(row[1]);
        return row;
    }

    public static Comparator<String[]> BY_NAME = new Comparator<String[]>() {
        public int compare(String[] e1, String[] e2) {
            return e1[2].compareToIgnoreCase(e2[2]);
        }
    };

    @Override
    protected String getSortOrder() {
        return null;
    }

    @Override
    protected String getDistinctColumns(Object params) {
        return null;
    }

    @Override
    protected String getSelection(Object params) {
        String selection = "isContact='Y'";
        if (params != null) {
            LocationEntry locationScope = (LocationEntry) params;
            // Location values are inlined as quoted literals after escapeSql, while the search
            // text below is bound as an argument.
            String country = escapeSql(locationScope.country);
            String state = escapeSql(locationScope.state);
            String city = escapeSql(locationScope.city);
            selection += " AND country='" + country + "'";
            selection += " AND state='" + state + "'";
            selection += " AND city='" + city + "'";
        }
        if (searchText != null && !searchText.equals("")) {
            selection += " AND (contactName LIKE ? OR phoneNumber LIKE ?)";
        }
        return selection;
    }

    @Override
    protected String[] getSelectionArgs() {

        if (searchText == null || searchText.equals("")) {
            return null;
        } else {
            String arg = "%" + searchText + "%";
            // The same wrapped pattern fills both placeholders; searchText "ann" becomes "%ann%"
            // and matches any name or number that contains it.
            return new String[] {arg, arg};
        }
    }

    public static final String[] PROJECTION = {BaseColumns._ID, "phoneNumber", "contactName"};
}
