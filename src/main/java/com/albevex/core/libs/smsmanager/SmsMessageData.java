package com.albevex.core.libs.smsmanager;

import android.provider.Telephony;

import com.albevex.core.R;
import com.albevex.model.CallRecord;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One SMS, either parsed from a broadcast or restored from JSON. date is epoch milliseconds, and
 * type uses the Telephony.Sms message type constants.
 */
public final class SmsMessageData extends CallRecord {

    /**
     * -1 means no local id has been assigned. localId is not part of the JSON form, so it is lost
     * on a round trip.
     */
    public int localId = -1;
    public String messageId = "";
    public String phoneNumber = "";
    public String body = "";
    public long date = System.currentTimeMillis();

    public int type = Telephony.Sms.MESSAGE_TYPE_INBOX;

    public SmsMessageData() {
    }

    public SmsMessageData(String id, String phoneNumber, String body, long date, int type) {
        this.messageId = id;
        this.phoneNumber = phoneNumber;
        this.body = body;
        this.date = date;
        this.type = type;
    }

    @Override
    public final void fromJson(final JSONObject object) throws JSONException {

        this.messageId = object.getString("mId");
        this.phoneNumber = object.getString("mPhoneNumber");
        this.body = object.getString("mBody");
        this.date = object.getLong("mDate");
        this.type = object.getInt("mType");
    }

    @Override
    public final JSONObject toJson() throws JSONException {

        JSONObject object = new JSONObject();
        object.put("mId", this.messageId);
        object.put("mPhoneNumber", this.phoneNumber);
        object.put("mBody", this.body);
        object.put("mDate", this.date);
        object.put("mType", this.type);
        return object;
    }

    /**
     * Returns 0 for any type other than inbox or sent, so callers must handle the case of no icon.
     */
    public final int getIconResource() {
        int icon = 0;
        switch (type) {
            case Telephony.Sms.MESSAGE_TYPE_INBOX:
                icon = R.drawable.ks_home_type_sms_in;
                break;
            case Telephony.Sms.MESSAGE_TYPE_SENT:
                icon = R.drawable.ks_home_type_sms_out;
                break;
        }
        return icon;
    }

}
