/*
 * Represents one call-log row as a phone number, call time, call type, duration and row id, and
 * turns those fields to and from a JSON object keyed "mPhoneNumber", "mCallerTime", "mCallType"
 * and "mDuration". The number-taking constructor cleans the number before storing it. getTypeIcon
 * maps the stored call type to a drawable resource for display.
 */
package and.p2l.lib.entry;

import and.phone2location.R;

import android.provider.CallLog;

import com.albevex.libs.resolvenumbers.PhoneNumbers;
import com.albevex.model.CallRecord;

import org.json.JSONException;
import org.json.JSONObject;

public final class CallEntry extends CallRecord {
    public String phoneNumber = "";
    public long callTime = -1;
    public int callType = 0;

    /**
     * Kept only in memory: neither fromJson nor toJson reads or writes rowId, so it stays -1 after
     * a JSON round trip.
     */
    public int rowId = -1;

    public String duration = "0";

    public CallEntry() {
    }

    @Override
    public final void fromJson(JSONObject json) throws JSONException {
        phoneNumber = json.getString("mPhoneNumber");
        callTime = json.getLong("mCallerTime");
        callType = json.getInt("mCallType");
        duration = json.getString("mDuration");
    }

    @Override
    public final JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("mPhoneNumber", phoneNumber);
        json.put("mCallerTime", callTime);
        json.put("mCallType", callType);
        json.put("mDuration", duration);

        return json;
    }

    /**
     * A null number is first turned into "", and then any value that PhoneNumbers.isValidNumber
     * rejects is replaced with the literal "Unknown". Callers therefore never see null here.
     */
    public CallEntry(String number) {
        if (number == null) {
            phoneNumber = "";
        } else {
            phoneNumber = number;
        }

        if (!PhoneNumbers.isValidNumber(phoneNumber)) {
            phoneNumber = "Unknown";
        }
    }

    /**
     * Returns 0 for any call type other than the four matched log types, so callers must treat 0
     * as "no icon".
     */
    public final int getTypeIcon() {
        int iconId = 0;
        switch (callType) {
            case CallLog.Calls.INCOMING_TYPE:
                iconId = R.drawable.ks_home_type_incoming;
                break;
            case CallLog.Calls.OUTGOING_TYPE:
                iconId = R.drawable.ks_home_type_outgoing;
                break;
            case CallLog.Calls.MISSED_TYPE:
                iconId = R.drawable.ks_home_type_missed;
                break;
            case CallLog.Calls.REJECTED_TYPE:
                iconId = R.drawable.ks_home_type_blocked;
                break;

            default:
                break;
        }

        return iconId;
    }

}
