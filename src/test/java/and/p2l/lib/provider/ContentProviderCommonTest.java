package and.p2l.lib.provider;

import static org.junit.Assert.assertEquals;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import and.p2l.lib.app.TestApplicationMain;

@RunWith(RobolectricTestRunner.class)
public class ContentProviderCommonTest {

    private static ContentValues detail(String number, String city, String state) {
        ContentValues v = new ContentValues();
        v.put("phoneNumber", number);
        v.put("city", city);
        v.put("state", state);
        v.put("country", "USA");
        v.put("isContact", "N");
        return v;
    }

    private static int count(Cursor c) {
        int n = c.getCount();
        c.close();
        return n;
    }

    /** A version-7 install updated to this one: the old database is on disk before the app starts. */
    public static class OldDatabaseApp extends TestApplicationMain {
        @Override
        public void onCreate() {
            getDatabasePath("p2l.db").getParentFile().mkdirs();
            SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(getDatabasePath("p2l.db").getPath(), null);
            old.execSQL("CREATE TABLE phone_details (_id INTEGER PRIMARY KEY, phoneNumber TEXT)");
            old.execSQL("CREATE TABLE blocked_numbers (_id INTEGER PRIMARY KEY AUTOINCREMENT, number TEXT,"
                    + " internationalNumber TEXT, UNIQUE(number))");
            old.execSQL("CREATE INDEX number_idx ON blocked_numbers(number)");
            old.execSQL("INSERT INTO blocked_numbers (number) VALUES ('5550100034')");
            old.execSQL("CREATE TABLE blocked_logs (_id INTEGER PRIMARY KEY AUTOINCREMENT, type VARCHAR(1),"
                    + " datetime TEXT, object TEXT)");
            old.execSQL("INSERT INTO blocked_logs (type, datetime, object) VALUES ('C', '1', '{}')");
            old.setVersion(7);
            old.close();
            super.onCreate();
        }
    }

    @Test
    public void servesTheThreeTables() {
        ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();
        cr.insert(PhoneDetailUris.phoneDetailsUri, detail("+15550100031", "Austin", "Texas"));
        // The batch repeats a stored number, so it falls back to row-by-row replaces.
        assertEquals(2, cr.bulkInsert(PhoneDetailUris.phoneDetailsUri, new ContentValues[]{
                detail("+15550100031", "Dallas", "Texas"), detail("+15550100032", "Dallas", "Texas")}));
        assertEquals(2, count(cr.query(PhoneDetailUris.phoneDetailsUri, null, null, null, null)));
        assertEquals(1, count(cr.query(PhoneDetailUris.cityUri, new String[]{"city"}, null, null, null)));
        assertEquals(1, count(cr.query(PhoneDetailUris.countryStateUri, new String[]{"country"}, null, null, null)));
        ContentValues contact = new ContentValues();
        contact.put("isContact", "Y");
        assertEquals(1, cr.update(PhoneDetailUris.phoneDetailsUri, contact, "phoneNumber=?", new String[]{"+15550100032"}));
        assertEquals(1, cr.delete(PhoneDetailUris.phoneDetailsUri, "isContact=?", new String[]{"Y"}));

        ContentValues blocked = new ContentValues();
        blocked.put("number", "5550100033");
        cr.insert(BlockedNumberUris.blockedNumbersUri, blocked);
        cr.insert(BlockedNumberUris.blockedNumbersUri, blocked);
        assertEquals(1, count(cr.query(BlockedNumberUris.blockedNumbersUri, null, null, null, null)));
        ContentValues log = new ContentValues();
        log.put("type", "C");
        cr.insert(BlockedLogUris.blockedLogsUri, log);
        cr.insert(BlockedLogUris.blockedLogsUri, log);
        assertEquals(2, count(cr.query(BlockedLogUris.blockedLogsUri, null, null, null, null)));

        assertEquals("vnd.android.cursor.dir/vnd.and.p2l.lib.phone_details", cr.getType(PhoneDetailUris.districtUri));
    }

    @Test
    @Config(application = OldDatabaseApp.class)
    public void upgradeFromVersion7KeepsBlockedNumbers() {
        ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();
        assertEquals(1, count(cr.query(BlockedNumberUris.blockedNumbersUri, null, null, null, null)));
        assertEquals(1, count(cr.query(BlockedLogUris.blockedLogsUri, null, null, null, null)));
    }
}
