/*
 * Gives the code under test fake call-log, SMS and contacts data. installPhoneProviders clears the
 * shared static map, gives each authority an empty list and registers PhoneData under it. Tests
 * then add Object[] rows in the column order of that authority's array. Because the map is static,
 * each test must call installPhoneProviders first, or it sees the rows of an earlier test. waitFor
 * lets loaders that run on background threads finish by sleeping and idling the main looper in
 * turn.
 */
package and.p2l.lib.ui;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;


/**
 * For the home-screen tests: the phone's call log, SMS and contacts as a provider with rows the test
 * adds, and a wait for loaders that finish on a background thread.
 */
final class HomeSupport {

    /** Rows per authority (call_log, sms, com.android.contacts); contacts answers only data/phones. */
    static final Map<String, List<Object[]>> rows = new LinkedHashMap<>();
    /**
     * Rows are read by position in these orders, and query maps projection names back through
     * them.
     */
    static final String[] CALL_COLUMNS = {"_id", "number", "date", "type", "duration"};
    static final String[] SMS_COLUMNS = {"_id", "address", "date", "body", "type"};
    static final String[] PHONE_COLUMNS = {"_id", "data1", "contact_id", "display_name"};

    /** The phone's providers, empty until a test adds rows. */
    static void installPhoneProviders() {
        rows.clear();
        for (String authority : new String[] {"call_log", "sms", "com.android.contacts"}) {
            rows.put(authority, new ArrayList<Object[]>());
            // Each authority gets its own PhoneData instance, but all of them read the same map.
            Robolectric.buildContentProvider(PhoneData.class).create(authority);
        }
    }

    static void waitFor(Callable<Boolean> condition) throws Exception {
        // At most 1000 polls 10 ms apart, about ten seconds. On timeout the loop ends without
        // failing and leaves the caller's assertions to report it.
        for (int i = 0; i < 1000 && !condition.call(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // One last idle runs callbacks posted by the work that made the condition true.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Answers with the rows of the uri's authority; selection arguments keep rows containing them. */
    public static final class PhoneData extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sort) {
            String authority = uri.getAuthority();
            // Any authority other than call_log or sms, which here means com.android.contacts,
            // uses the phone columns.
            String[] columns = authority.equals("call_log") ? CALL_COLUMNS
                    : authority.equals("sms") ? SMS_COLUMNS : PHONE_COLUMNS;
            // A null projection returns every column of the authority.
            MatrixCursor cursor = new MatrixCursor(projection != null ? projection : columns);
            // Other contacts paths get a cursor with the right columns and no rows.
            if (authority.equals("com.android.contacts") && !uri.getPath().startsWith("/data/phones")) {
                return cursor;
            }
            for (Object[] row : rows.get(authority)) {
                if (matches(row, selectionArgs)) {
                    Object[] out = new Object[cursor.getColumnCount()];
                    for (int i = 0; i < out.length; i++) {
                        // A projected name missing from the authority's columns comes back as
                        // null; for example, asking call_log for "display_name" gives null in that
                        // column.
                        int c = java.util.Arrays.asList(columns).indexOf(cursor.getColumnName(i));
                        out[i] = c < 0 ? null : row[c];
                    }
                    cursor.addRow(out);
                }
            }
            return cursor;
        }

        private static boolean matches(Object[] row, String[] args) {
            if (args == null) return true;
            // Only the first argument counts, and the selection string is ignored. "%" is removed
            // and the test is a case-insensitive substring match over every value in the row, so
            // "%555%" keeps any row with "555" in any column.
            String text = args[0].replace("%", "").toLowerCase();
            for (Object value : row) {
                if (String.valueOf(value).toLowerCase().contains(text)) return true;
            }
            return false;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }
}
