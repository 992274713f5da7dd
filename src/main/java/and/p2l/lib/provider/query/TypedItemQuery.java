package and.p2l.lib.provider.query;

import android.database.Cursor;
import android.provider.BaseColumns;

import org.json.JSONException;

import and.p2l.lib.entry.CallEntry;
import and.p2l.lib.provider.BlockedLogUris;

import com.albevex.core.libs.smsmanager.SmsMessageData;

public final class TypedItemQuery extends ProviderQuery {

    public TypedItemQuery(int kind) {
        super();
        contentUri = BlockedLogUris.blockedLogsUri;
        projection = PROJECTION;
        this.kind = kind;
    }

    @Override
    public final int getIdColumn() {
        return kind;
    }

    @Override
    public final Object readItem(Cursor c) {
        // data is in column 3
        String json = c.getString(3);
        // Reads the second-to-last column: original_ID, the row's _id, which the HeaderCursorLoader
        // of BlockedLogsFragment appends before headerString. If parsing fails, id stays 0.
        String rawId = c.getString(c.getColumnCount() - 2);
        int id = 0;
        try {
            id = Integer.parseInt(rawId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // 14: call entries, 15: SMS entries
        if (kind == 14) {
            CallEntry callObject = new CallEntry();
            try {
                // Stored as JSONObject text, like the SMS entries below. On a parse error the partly
                // filled entry is still returned.
                callObject.fromJson(json);
            } catch (JSONException je) {
                je.printStackTrace();
            }
            callObject.rowId = id;
            return callObject;
        }
        if (kind == 15) {
            SmsMessageData smsObject = new SmsMessageData();
            try {
                smsObject.fromJson(json);
            } catch (JSONException je) {
                je.printStackTrace();
            }
            smsObject.localId = id;
            return smsObject;
        }
        // Any kind other than 14 or 15 yields null.
        return null;
    }

    @Override
    protected String getSortOrder() {
        return BaseColumns._ID + " DESC";
    }

    @Override
    protected String getSelection(Object params) {
        // Any kind other than 14 selects SMS rows of type 'S'.
        return "type='" + (kind == 14 ? "C" : "S") + "'";
    }

    int kind;

    public static final String[] PROJECTION = {BaseColumns._ID, "type",
            "datetime", "object"};
}
