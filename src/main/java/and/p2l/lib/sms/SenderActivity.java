/*
 * Reads a number from the launch intent. On the send button it writes the message to the outbox
 * and then hands it to SmsManager, and the pending broadcast points back to the stored row.
 */
package and.p2l.lib.sms;

import and.phone2location.R;
import and.p2l.lib.ui.BaseAppActivity;

import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Telephony;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.EditText;

import com.albevex.core.libs.smsmanager.BroadcastReceiverSMS;

/**
 * Composes and sends an SMS. The message is stored in the outbox (only the default SMS app may
 * write there) and BroadcastReceiverSMS gets "com.android.mms.transaction.MESSAGE_SENT" with the
 * stored row when it is sent. A sms:/smsto: intent fills in the number.
 */
public class SenderActivity extends BaseAppActivity {

    private EditText numberView;
    private EditText bodyView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        numberView = (EditText) findViewById(R.id.number);
        bodyView = (EditText) findViewById(R.id.body);
        Uri data = getIntent().getData();
        if (data != null) {
            // The scheme-specific part is everything after the scheme, so smsto:12345 fills in
            // 12345.
            numberView.setText(data.getSchemeSpecificPart());
        }
    }

    @Override
    public int getContentLayoutId() {
        return R.layout.activity_sender;
    }

    public void onSendClick(View view) {
        String number = numberView.getText().toString().trim();
        String body = bodyView.getText().toString();
        // With either field empty the tap does nothing and the activity stays open.
        if (number.length() == 0 || body.length() == 0) {
            return;
        }

        ContentValues values = new ContentValues();
        values.put(Telephony.Sms.ADDRESS, number);
        values.put(Telephony.Sms.BODY, body);
        values.put(Telephony.Sms.DATE, System.currentTimeMillis());
        Uri uri = getContentResolver().insert(Telephony.Sms.Outbox.CONTENT_URI, values);

        // The intent carries the outbox row as its data, so each message with its own row URI gets
        // a distinct PendingIntent even though all use request code 0.
        Intent sent = new Intent("com.android.mms.transaction.MESSAGE_SENT", uri, this, BroadcastReceiverSMS.class);
        SmsManager.getDefault().sendTextMessage(number, null, body,
                PendingIntent.getBroadcast(this, 0, sent, PendingIntent.FLAG_IMMUTABLE), null);
        // Finishes right after queuing the send; the result arrives only through the broadcast.
        finish();
    }
}
