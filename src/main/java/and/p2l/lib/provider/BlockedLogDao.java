/*
 * Writes and deletes rows of the blocked_logs table through the app's content provider, using the
 * process-wide context held in ApplicationMain. Each operation silently does nothing while that
 * context is null. The instance from getInstance holds no state, and all three operations are
 * static.
 */
package and.p2l.lib.provider;

import and.p2l.lib.app.ApplicationMain;

import android.content.ContentValues;
import android.content.Context;

import com.albevex.core.util.Logger;

public final class BlockedLogDao {

    private static final BlockedLogDao INSTANCE = new BlockedLogDao();

    private BlockedLogDao() {
    }

    public static BlockedLogDao getInstance() {
        return INSTANCE;
    }

    /**
     * Stores one log row. The datetime column has TEXT affinity, so SQLite keeps the long as its
     * decimal text. Unlike the two deletes, this method does not catch a failing insert.
     */
    public static void insertLog(String type, long dateTime, String object) {
        ContentValues values = new ContentValues();
        values.put("type", type);
        values.put("datetime", dateTime);
        values.put("object", object);
        Context context = ApplicationMain.appContext;
        if (context != null) {
            context.getContentResolver().insert(BlockedLogUris.blockedLogsUri, values);
        }
    }

    public static void deleteLogById(String logId) {
        try {
            Context context = ApplicationMain.appContext;
            if (context != null) {
                // Matches the row by its _id. An id that matches nothing deletes zero rows and
                // logs a count of 0.
                int deletedCount = context.getContentResolver().delete(BlockedLogUris.blockedLogsUri, "_id = ?", new String[]{logId});
                Logger.error("Deleted " + deletedCount + " rows");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static void deleteLogsByType(String logType) {
        try {
            Context context = ApplicationMain.appContext;
            if (context != null) {
                // Removes every log row of the given type in one call.
                int deletedCount = context.getContentResolver().delete(BlockedLogUris.blockedLogsUri, "type = ?", new String[]{logType});
                Logger.error("Deleted " + deletedCount + " rows");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
