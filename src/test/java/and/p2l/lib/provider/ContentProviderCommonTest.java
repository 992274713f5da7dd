/*
 * Drives the common content provider through the content resolver to check the phone-details,
 * blocked-numbers and blocked-logs tables. It also reads a blocked-log row through TypedItemQuery
 * and runs the SMS address query and delete against a fake SMS store. A last test starts from a
 * version-7 database file to check its upgrade. OldDatabaseApp writes that file before the
 * provider opens it.
 */
package and.p2l.lib.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import and.p2l.lib.app.TestApplicationMain;
import and.p2l.lib.entry.CallEntry;
import and.p2l.lib.provider.query.SmsAddressQuery;
import and.p2l.lib.provider.query.TypedItemQuery;
import and.p2l.lib.utils.ContactUtils;

@RunWith(RobolectricTestRunner.class)
public class ContentProviderCommonTest {

    /**
     * Builds one phone_details row with country and isContact fixed, so rows differ only in
     * number, city and state; the distinct-city and country-state counts below rely on this.
     */
    private static ContentValues detail(String number, String city, String state) {
        ContentValues v = new ContentValues();
        v.put("phoneNumber", number);
        v.put("city", city);
        v.put("state", state);
        v.put("country", "USA");
        v.put("isContact", "N");
        return v;
    }

    /**
     * Returns the row count and closes the cursor, so every query in these tests is closed right
     * after it is counted.
     */
    private static int count(Cursor c) {
        int n = c.getCount();
        c.close();
        return n;
    }

    /** A version-7 install updated to this one: the old database is on disk before the app starts. */
    public static class OldDatabaseApp extends TestApplicationMain {
        @Override
        public void onCreate() {
            // The database directory may not exist before the app has opened any database, and
            // SQLite cannot create a file in a missing directory.
            getDatabasePath("p2l.db").getParentFile().mkdirs();
            // Written straight to the file the app opens, before super.onCreate, so the provider
            // finds an existing version-7 schema instead of creating a new one.
            SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(getDatabasePath("p2l.db").getPath(), null);
            old.execSQL("CREATE TABLE phone_details (_id INTEGER PRIMARY KEY, phoneNumber TEXT)");
            old.execSQL("CREATE TABLE blocked_numbers (_id INTEGER PRIMARY KEY AUTOINCREMENT, number TEXT,"
                    + " internationalNumber TEXT, UNIQUE(number))");
            old.execSQL("CREATE INDEX number_idx ON blocked_numbers(number)");
            // One blocked number and one log row; the upgrade test expects exactly one of each
            // afterwards.
            old.execSQL("INSERT INTO blocked_numbers (number) VALUES ('5550100034')");
            old.execSQL("CREATE TABLE blocked_logs (_id INTEGER PRIMARY KEY AUTOINCREMENT, type VARCHAR(1),"
                    + " datetime TEXT, object TEXT)");
            old.execSQL("INSERT INTO blocked_logs (type, datetime, object) VALUES ('C', '1', '{}')");
            // setVersion stores 7 as the file's schema version, so the app starts from version 7.
            old.setVersion(7);
            old.close();
            // Closed before the application starts, so nothing else holds the file when the
            // provider opens it.
            super.onCreate();
        }
    }

    /** The phone's SMS store, with the columns the app reads. */
    public static final class SmsStore extends ContentProvider {
        /**
         * An in-memory database owned by this provider instance; its rows go when the instance
         * does.
         */
        private final SQLiteDatabase db = SQLiteDatabase.create(null);

        @Override
        public boolean onCreate() {
            db.execSQL("CREATE TABLE sms (_id INTEGER PRIMARY KEY, thread_id INTEGER, address TEXT, person TEXT,"
                    + " date INTEGER, body TEXT, type INTEGER)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // The Uri is ignored, so every query, whatever its path, reads the one sms table.
            return db.query("sms", projection, selection, args, null, null, sortOrder);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Returns the given Uri with the new row id appended, the shape insert callers expect.
            return ContentUris.withAppendedId(uri, db.insert("sms", null, values));
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return db.delete("sms", "_id=?", new String[]{uri.getLastPathSegment()});
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            // Updates are not stored; returning 0 reports no rows changed.
            return 0;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }
    }

    @Test
    public void servesTheThreeTables() throws Exception {
        ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();
        // The first row for number 31 says Austin; the batch below replaces it with Dallas.
        cr.insert(PhoneDetailUris.phoneDetailsUri, detail("+15550100031", "Austin", "Texas"));
        // The batch repeats a stored number, so it falls back to row-by-row replaces.
        assertEquals(2, cr.bulkInsert(PhoneDetailUris.phoneDetailsUri, new ContentValues[]{
                detail("+15550100031", "Dallas", "Texas"), detail("+15550100032", "Dallas", "Texas")}));
        // Two rows, not three: the repeated number replaced its row instead of adding one.
        assertEquals(2, count(cr.query(PhoneDetailUris.phoneDetailsUri, null, null, null, null)));
        // Both rows now say Dallas, so the city list has one entry.
        assertEquals(1, count(cr.query(PhoneDetailUris.cityUri, new String[]{"city"}, null, null, null)));
        // Both rows are USA and Texas, so there is one country-state pair.
        assertEquals(1, count(cr.query(PhoneDetailUris.countryStateUri, new String[]{"country"}, null, null, null)));
        ContentValues contact = new ContentValues();
        contact.put("isContact", "Y");
        assertEquals(1, cr.update(PhoneDetailUris.phoneDetailsUri, contact, "phoneNumber=?", new String[]{"+15550100032"}));
        // Only number 32 was marked as a contact by the update above, so the delete removes that
        // one row.
        assertEquals(1, cr.delete(PhoneDetailUris.phoneDetailsUri, "isContact=?", new String[]{"Y"}));

        ContentValues blocked = new ContentValues();
        blocked.put("number", "5550100033");
        cr.insert(BlockedNumberUris.blockedNumbersUri, blocked);
        // The same number inserted twice still leaves one row.
        cr.insert(BlockedNumberUris.blockedNumbersUri, blocked);
        assertEquals(1, count(cr.query(BlockedNumberUris.blockedNumbersUri, null, null, null, null)));
        ContentValues log = new ContentValues();
        log.put("type", "C");
        cr.insert(BlockedLogUris.blockedLogsUri, log);
        // Log rows have no such rule, so both inserts stay.
        cr.insert(BlockedLogUris.blockedLogsUri, log);
        assertEquals(2, count(cr.query(BlockedLogUris.blockedLogsUri, null, null, null, null)));

        // The district Uri reports the phone_details directory type.
        assertEquals("vnd.android.cursor.dir/vnd.and.p2l.lib.phone_details", cr.getType(PhoneDetailUris.districtUri));

        // A blocked call as the blocked-logs list reads it: its columns, then original_ID and
        // headerString.
        CallEntry call = new CallEntry("5550100035");
        call.duration = "";
        MatrixCursor rows = new MatrixCursor(new String[]{"_id", "type", "datetime", "object", "original_ID", "headerString"});
        // original_ID 7 becomes the entry's rowId, as asserted below, rather than the _id 0.
        rows.addRow(new Object[]{"0", "C", "1000", call.toJson().toString(), "7", null});
        // readItem reads the cursor's current row, so the cursor must first be moved onto it.
        rows.moveToFirst();
        CallEntry read = (CallEntry) new TypedItemQuery(14).readItem(rows);
        assertEquals("5550100035", read.phoneNumber);
        assertEquals(7, read.rowId);
    }

    @Test
    public void smsQueriesAndDeleteReadThePhonesMessages() {
        Robolectric.setupContentProvider(SmsStore.class, "sms");
        ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues noSender = new ContentValues();
        noSender.put("date", 1000L);
        noSender.put("body", "Hi");
        noSender.put("type", 1);
        // This message has no address value.
        cr.insert(Uri.parse("content://sms"), noSender);
        // Copies the first message's values and adds the sender, so the two rows differ only in
        // address.
        ContentValues sms = new ContentValues(noSender);
        sms.put("address", "5550100036");
        cr.insert(Uri.parse("content://sms"), sms);

        SmsAddressQuery query = new SmsAddressQuery();
        query.setSource("5550100036");
        // With a source set, only the sender's message matches.
        assertEquals(1, count(query.loadCursor()));
        // Run again without a number, the same query reads every message.
        query.setSource(null);
        assertEquals(2, count(query.loadCursor()));
        // The message without a sender comes first; the sender's message is still found.
        assertTrue(ContactUtils.deleteSms(RuntimeEnvironment.getApplication(), "Hi", "5550100036"));
        query.setSource(null);
        // The sender's message was deleted, leaving the one without a sender.
        assertEquals(1, count(query.loadCursor()));
    }

    @Test
    @Config(application = OldDatabaseApp.class)
    public void upgradeFromVersion7KeepsBlockedNumbers() {
        ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();
        // The old blocked number and log row both survive the upgrade, one row each, as
        // OldDatabaseApp wrote them.
        assertEquals(1, count(cr.query(BlockedNumberUris.blockedNumbersUri, null, null, null, null)));
        assertEquals(1, count(cr.query(BlockedLogUris.blockedLogsUri, null, null, null, null)));
    }
}
