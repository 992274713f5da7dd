/*
 * Serves three SQLite tables, phone_details, blocked_numbers and blocked_logs, to the app through
 * ContentResolver calls. onCreate prefixes the package name onto the static authority, registers
 * the URI paths, opens the database through the nested helper and compiles one phone_details
 * INSERT that bulkInsert reuses. Each call maps its URI to a match code and then to a table, and
 * an unknown URI throws IllegalArgumentException. Writes notify observers of the URI, so cursors
 * from query, which carry that URI, can refresh.
 */
package and.p2l.lib.provider;

import and.p2l.lib.app.ApplicationMain;
import and.p2l.lib.utils.ElapsedTimer;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.database.sqlite.SQLiteStatement;
import android.net.Uri;

import com.crashlytics.android.Crashlytics;
import com.albevex.core.util.AppInfo2;
import com.albevex.core.util.Logger;

import java.util.HashMap;

public class ContentProviderCommon extends ContentProvider {
    /**
     * Holds only the suffix until onCreate turns it into package name plus suffix. For a package
     * name p it becomes p.db.ContentProviderCommon. The Uris classes copy this value when they are
     * first initialized, so they must not be loaded before onCreate has run.
     */
    public static String authority = ".db.ContentProviderCommon";

    /**
     * Identity maps. SQLiteQueryBuilder accepts only the columns listed here, and a null
     * projection selects every listed column.
     */
    private static final HashMap<String, String> phoneProjectionMap;
    private static final HashMap<String, String> blockedNumbersProjectionMap;
    private static final HashMap<String, String> blockedLogsProjectionMap;

    static {
        phoneProjectionMap = new HashMap<>();
        phoneProjectionMap.put("_id", "_id");
        phoneProjectionMap.put("phoneNumber", "phoneNumber");
        phoneProjectionMap.put("phoneDetail", "phoneDetail");
        phoneProjectionMap.put("isContact", "isContact");
        phoneProjectionMap.put("contactName", "contactName");
        phoneProjectionMap.put("city", "city");
        phoneProjectionMap.put("district", "district");
        phoneProjectionMap.put("state", "state");
        phoneProjectionMap.put("country", "country");

        blockedNumbersProjectionMap = new HashMap<>();
        blockedNumbersProjectionMap.put("_id", "_id");
        blockedNumbersProjectionMap.put("number", "number");
        blockedNumbersProjectionMap.put("internationalNumber", "internationalNumber");

        blockedLogsProjectionMap = new HashMap<>();
        blockedLogsProjectionMap.put("_id", "_id");
        blockedLogsProjectionMap.put("type", "type");
        blockedLogsProjectionMap.put("object", "object");
        blockedLogsProjectionMap.put("datetime", "datetime");
    }

    /**
     * The database that the provider uses as its underlying data store
     */
    private static final String DATABASE_NAME = "p2l.db";

    /**
     * The database version.
     * <p/>
     * NOTE: Every time you modify the database schema, you must increment the database version.
     */
    private static final int DATABASE_VERSION = 8;


    /**
     * URI match codes for the Phone Number Details
     */
    private static final int PHONE_DETAILS = 1;
    /**
     * Sub-paths of phone_details that only query and getType match. Each one adds a GROUP BY to
     * the query.
     */
    private static final int PHONE_DETAILS_BY_CITY = 2;
    private static final int PHONE_DETAILS_BY_DISTRICT = 3;
    private static final int PHONE_DETAILS_BY_COUNTRY_STATE = 4;

    private static final int BLOCKED_NUMBERS = 5;

    private static final int BLOCKED_LOGS = 6;

    /**
     * Built in onCreate, because the authority it matches is known only then.
     */
    private static UriMatcher uriMatcher;

    /**
     * Helpers and Query Builders
     */
    private DatabaseHelper dbHelper;
    /**
     * Opened once in onCreate and kept open for the provider's whole life.
     */
    private SQLiteDatabase writeDb, readDb;
    /**
     * Compiled from insertPhoneSql. bulkInsert rebinds it for every row.
     */
    private SQLiteStatement insertStatement;

    /**
     * The column order here sets bind indexes 1 to 8 in bulkInsert, so the two must change
     * together.
     */
    static final String insertPhoneSql = buildInsertSql("phone_details", new String[]{
            "phoneNumber",
            "phoneDetail",
            "isContact",
            "contactName",
            "city",
            "district",
            "state",
            "country"});

    /**
     * Implementation of database access methods
     */
    @Override
    public boolean onCreate() {
        ApplicationMain.initCoreLibs(getContext());
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        authority = AppInfo2.getPackageName(getContext()) + authority;
        uriMatcher.addURI(authority, "phone_details", PHONE_DETAILS);
        uriMatcher.addURI(authority, "phone_details/city", PHONE_DETAILS_BY_CITY);
        uriMatcher.addURI(authority, "phone_details/district", PHONE_DETAILS_BY_DISTRICT);
        uriMatcher.addURI(authority, "phone_details/country_state", PHONE_DETAILS_BY_COUNTRY_STATE);

        uriMatcher.addURI(authority, "blocked_numbers", BLOCKED_NUMBERS);

        uriMatcher.addURI(authority, "blocked_logs", BLOCKED_LOGS);

        // Creates the helper and opens the database right away.
        dbHelper = new DatabaseHelper(getContext());
        // Opening the writable database runs the helper's onCreate when the file is new, or its
        // onUpgrade when the stored version is below DATABASE_VERSION.
        writeDb = dbHelper.getWritableDatabase();
        readDb = dbHelper.getReadableDatabase();

        insertStatement = writeDb.compileStatement(insertPhoneSql);
        return true;
    }

    @Override
    public Cursor query(final Uri uri, final String[] projection, final String selection,
                        final String[] selectionArgs, final String sortOrder) {
        String groupBy;
        // One builder per call, since queries arrive on several binder threads at once.
        final SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        // The phone_details sub-paths differ only in their GROUP BY. For example, country_state
        // groups on country,state, so a projection of those two columns yields one row per
        // distinct pair.
        switch (uriMatcher.match(uri)) {
            case PHONE_DETAILS:
                queryBuilder.setTables("phone_details");
                queryBuilder.setProjectionMap(phoneProjectionMap);
                groupBy = null;
                break;
            case PHONE_DETAILS_BY_CITY:
                queryBuilder.setTables("phone_details");
                queryBuilder.setProjectionMap(phoneProjectionMap);
                groupBy = "city";
                break;
            case PHONE_DETAILS_BY_DISTRICT:
                queryBuilder.setTables("phone_details");
                queryBuilder.setProjectionMap(phoneProjectionMap);
                groupBy = "district";
                break;
            case PHONE_DETAILS_BY_COUNTRY_STATE:
                queryBuilder.setTables("phone_details");
                queryBuilder.setProjectionMap(phoneProjectionMap);
                groupBy = "country,state";
                break;
            case BLOCKED_NUMBERS:
                queryBuilder.setTables("blocked_numbers");
                queryBuilder.setProjectionMap(blockedNumbersProjectionMap);
                groupBy = null;
                break;
            case BLOCKED_LOGS:
                queryBuilder.setTables("blocked_logs");
                queryBuilder.setProjectionMap(blockedLogsProjectionMap);
                groupBy = null;
                break;
            default:
                // Thrown before the try block, so an unknown URI reaches the caller instead of
                // being logged.
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        Cursor cursor = null;
        try {
            cursor = queryBuilder.query(
                    readDb,            // The database to query
                    projection,    // The columns to return from the query
                    selection,     // The where clause
                    selectionArgs, // The values for the where clause
                    groupBy,       // The group by clause, if any
                    null,          // don't filter by row groups
                    sortOrder      // The sort order
            );

            if (cursor != null) {
                // Ties the cursor to the queried URI so that the notifyChange calls in insert,
                // update and delete reach it.
                cursor.setNotificationUri(getContext().getContentResolver(), uri);
            }
        } catch (Exception e) {
            // A query failure is logged and reported, and the caller gets null, which the DAOs
            // check for.
            e.printStackTrace();
            Crashlytics.getInstance().core.logException(e);
        }
        return cursor;
    }

    /**
     * Inserts all rows in one transaction with the compiled phone_details statement, whatever the
     * URI; the URI is used only by the fallback. If any row breaks UNIQUE(phoneNumber), the whole
     * batch rolls back and each row is then written through insert, whose replace overwrites the
     * old row. For example, with three rows where the second number is already stored, the
     * transaction rolls back, three replace calls follow, and 3 is returned. Any other exception
     * propagates after the transaction ends.
     */
    @Override
    public int bulkInsert(final Uri uri, final ContentValues[] contentValues) {
        ElapsedTimer.start("multi insert entries");
        int numValues = 0;
        boolean doSingle = false;
        try {
            writeDb.beginTransaction();
            for (ContentValues value : contentValues) {
                insertStatement.clearBindings();
                // A missing key yields null, which bindValue turns into SQL NULL.
                bindValue(1, (String) value.get("phoneNumber"));
                bindValue(2, (String) value.get("phoneDetail"));
                bindValue(3, (String) value.get("isContact"));
                bindValue(4, (String) value.get("contactName"));
                bindValue(5, (String) value.get("city"));
                bindValue(6, (String) value.get("district"));
                bindValue(7, (String) value.get("state"));
                bindValue(8, (String) value.get("country"));
                insertStatement.execute();
                numValues++;
            }
            // Without this call, endTransaction rolls back, which is exactly what happens when the
            // loop throws.
            writeDb.setTransactionSuccessful();
        } catch (SQLiteConstraintException e) {
            e.printStackTrace();
            doSingle = true;
        } finally {
            writeDb.endTransaction();
        }
        if (doSingle) {
            System.out.print("Trying single row inserts");
            // Counting restarts from zero because the rolled-back rows were not kept.
            numValues = 0;
            for (ContentValues cv : contentValues) {
                insert(uri, cv);
                numValues++;
            }
        }
        ElapsedTimer.stop("multi insert entries");
        return numValues;
    }

    /**
     * bindString rejects null, hence the explicit bindNull.
     */
    private void bindValue(int index, String value) {
        if (value == null) {
            insertStatement.bindNull(index);
        } else {
            insertStatement.bindString(index, value);
        }
    }

    /**
     * Copies values so the caller's object is untouched, and turns null into an empty set.
     * phone_details and blocked_numbers use replace, so a row with an existing unique key is
     * deleted and written again with a new _id, while blocked_logs uses a plain insert. Both calls
     * return -1 on failure instead of throwing, and any id not above zero ends in SQLException. On
     * success, both the table URI and the new row URI are notified.
     */
    @Override
    public Uri insert(final Uri uri, final ContentValues values) {
        final int match = uriMatcher.match(uri);
        ContentValues valuesCopy = values != null ? new ContentValues(values) : new ContentValues();
        long rowID;
        Uri rowUri;

        switch (match) {
            case PHONE_DETAILS:
                // phoneNumber is the null-column hack, so empty values still insert a row whose
                // columns are all NULL apart from _id.
                rowID = writeDb.replace("phone_details", "phoneNumber", valuesCopy);
                break;
            case BLOCKED_NUMBERS:
                rowID = writeDb.replace("blocked_numbers", "number", valuesCopy);
                break;
            case BLOCKED_LOGS:
                rowID = writeDb.insert("blocked_logs", null, valuesCopy);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        if (rowID > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
            rowUri = ContentUris.withAppendedId(uri, rowID);
            getContext().getContentResolver().notifyChange(rowUri, null);
            return rowUri;
        }
        throw new SQLException("Failed to insert row into " + uri + " with values (" + valuesCopy.toString() + ")");
    }

    /**
     * Passes the selection straight to SQLite and notifies the URI even when no row changed. The
     * phone_details sub-paths are not accepted here.
     */
    @Override
    public int update(final Uri uri, final ContentValues values, String selection, String[] selectionArgs) {
        final int match = uriMatcher.match(uri);
        int count;
        switch (match) {
            case PHONE_DETAILS:
                count = writeDb.update("phone_details", values, selection, selectionArgs);
                break;
            case BLOCKED_NUMBERS:
                count = writeDb.update("blocked_numbers", values, selection, selectionArgs);
                break;
            case BLOCKED_LOGS:
                count = writeDb.update("blocked_logs", values, selection, selectionArgs);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    /**
     * A null selection removes every row of the matched table. Observers are notified even when
     * the count is 0.
     */
    @Override
    public int delete(final Uri uri, String selection, String[] selectionArgs) {
        final int match = uriMatcher.match(uri);
        int count;
        switch (match) {
            case PHONE_DETAILS:
                count = writeDb.delete("phone_details", selection, selectionArgs);
                break;
            case BLOCKED_NUMBERS:
                count = writeDb.delete("blocked_numbers", selection, selectionArgs);
                break;
            case BLOCKED_LOGS:
                count = writeDb.delete("blocked_logs", selection, selectionArgs);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public String getType(final Uri uri) {
        String type;
        switch (uriMatcher.match(uri)) {
            case PHONE_DETAILS:
            case PHONE_DETAILS_BY_CITY:
            case PHONE_DETAILS_BY_DISTRICT:
            case PHONE_DETAILS_BY_COUNTRY_STATE:
                type = "vnd.android.cursor.dir/vnd.and.p2l.lib.phone_details";
                break;

            case BLOCKED_NUMBERS:
                type = "vnd.android.cursor.dir/vnd.and.p2l.lib.blocked_numbers";
                break;

            case BLOCKED_LOGS:
                type = "vnd.android.cursor.dir/vnd.and.p2l.lib.blocked_logs";
                break;

            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return type;
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        writeDb.close();
        readDb.close();
        dbHelper.close();
    }

    /**
     * This class helps open, create, and upgrade the database file.
     */
    private static final class DatabaseHelper extends SQLiteOpenHelper {
        /**
         * The version 8 passed here is compared with the version stored in the file, and a lower
         * stored version triggers onUpgrade.
         */
        DatabaseHelper(final Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        /**
         * Runs only for a new database file. The UNIQUE(number) constraint is the key that
         * insert's replace overwrites on blocked_numbers.
         */
        @Override
        public final void onCreate(final SQLiteDatabase db) {
            createPhoneDetails(db);

            db.execSQL("CREATE TABLE blocked_numbers ("
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "number TEXT,"
                    + "internationalNumber TEXT,"
                    + "UNIQUE(number)"
                    + ");"
            );

            db.execSQL("CREATE INDEX number_idx ON blocked_numbers(number);");

            db.execSQL("CREATE INDEX internationalNumber_idx ON blocked_numbers(internationalNumber);");


            // type holds a single character and datetime is TEXT. Both columns are indexed for
            // filtering.
            db.execSQL("CREATE TABLE blocked_logs ("
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "type VARCHAR(1),"
                    + "datetime TEXT,"
                    + "object TEXT"
                    + ");"
            );

            db.execSQL("CREATE INDEX type_idx ON blocked_logs(type);");

            db.execSQL("CREATE INDEX datetime_idx ON blocked_logs(datetime);");
        }

        /**
         * Only phone_details is touched, so blocked numbers and logs survive every upgrade.
         * onUpgrade runs only when the stored version is below DATABASE_VERSION, which is 8, so
         * every upgrade today takes the drop-and-recreate branch. The else branch, which deletes
         * rows where both city and state are UNKNOWN, applies only once the version is raised
         * above 8 and the stored file is already at 8 or more.
         */
        @Override
        public final void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
            Logger.log("ContentProviderCommon", "Upgrading database from version " + oldVersion + " to " + newVersion);
            if(oldVersion < 8) {
                // Kills the phone details table and its data, then recreates that table
                db.execSQL("DROP TABLE IF EXISTS phone_details");
                createPhoneDetails(db);
            } else {
                db.execSQL("DELETE FROM phone_details WHERE city = 'UNKNOWN' AND state = 'UNKNOWN'");
            }
        }

        /**
         * Shared by onCreate and onUpgrade, so fresh and upgraded databases end with the same
         * phone_details layout. UNIQUE(phoneNumber) is what makes bulkInsert's plain INSERT fail
         * on a repeated number and makes insert's replace overwrite it.
         */
        private static void createPhoneDetails(final SQLiteDatabase db) {
            db.execSQL("CREATE TABLE phone_details ("
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "phoneNumber TEXT,"
                    + "phoneDetail TEXT,"
                    + "isContact VARCHAR(1),"
                    + "contactName TEXT,"
                    + "city TEXT,"
                    + "district TEXT,"
                    + "state TEXT,"
                    + "country TEXT,"
                    + "UNIQUE(phoneNumber)"
                    + ");");

            db.execSQL("CREATE INDEX phoneNumber_idx ON phone_details(phoneNumber);");
            db.execSQL("CREATE INDEX isContact_idx ON phone_details(isContact);");
            db.execSQL("CREATE INDEX city_idx ON phone_details(city);");
            db.execSQL("CREATE INDEX district_idx ON phone_details(district);");
            db.execSQL("CREATE INDEX state_idx ON phone_details(state);");
            db.execSQL("CREATE INDEX country_idx ON phone_details(country);");
        }
    }

    /**
     * Builds a parameterised INSERT statement for the first eight given columns.
     */
    private static String buildInsertSql(String tableName, String[] columns) {
        // For phone_details this yields INSERT INTO phone_details (phoneNumber ,phoneDetail
        // ,isContact ,contactName ,city ,district ,state ,country) VALUES(  ? , ? , ? , ? , ? , ?
        // , ? , ?). The count of 8 is fixed, so extra columns are ignored and fewer than eight
        // throw ArrayIndexOutOfBoundsException.
        StringBuilder builder = new StringBuilder();
        builder.append("INSERT INTO ").append(tableName).append(" (");
        for (int i = 0; i < 8; ++i)  {
            builder.append(columns[i]).append(" ,");
        }

        int builderLength = builder.length();
        // Removes the trailing space and comma left after the last column.
        builder.delete(builderLength-2, builderLength);
        builder.append(") VALUES( ");

        for (int i = 0; i < 8; ++i)  {
            builder.append(" ? ,");
        }
        builderLength = builder.length();
        // Applies the same trim after the last placeholder.
        builder.delete(builderLength-2, builderLength);

        builder.append(")");
        return builder.toString();
    }
}
