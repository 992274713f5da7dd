/*
 * Runs on the IntentService worker thread for each incoming cloud message. For regular "gcm"
 * messages only, it reads the "albevex_data" extra, checks that it parses as JSON, and
 * re-broadcasts it as a RECEIVE intent limited to this package, so that BroadcastReceiverPush
 * builds the notification. The wakeful intent is completed on every path, including filtered or
 * malformed messages.
 */
package com.albevex.base.gcm;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.albevex.core.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class GcmIntentService extends IntentService {
    public GcmIntentService() {
        super("GcmIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        String messageType = gcm.getMessageType(intent);

        // has effect of unparcelling Bundle
        // Only regular messages are handled; send errors and deleted-message notices are ignored.
        if (extras != null && !extras.isEmpty()
                && !"send_error".equals(messageType) && !"deleted_messages".equals(messageType)
                && "gcm".equals(messageType)) {
            // Messages without this extra are only logged and produce no notification.
            final String albevexData = intent.getStringExtra("albevex_data");
            if (albevexData != null) {
                try {

                    // Parsing and re-serialising rejects malformed JSON before it is broadcast; a
                    // JSONException drops the message silently.
                    final JSONObject data = new JSONObject(albevexData);
                    final Bundle bundle = new Bundle();
                    bundle.putString("com.albevex.Data", data.toString());
                    final Intent receiveIntent = new Intent("com.albevex.push.intent.RECEIVE");
                    receiveIntent.putExtras(bundle);
                    // Setting the package keeps the broadcast from reaching receivers in other
                    // apps.
                    receiveIntent.setPackage(getPackageName());
                    sendBroadcast(receiveIntent);
                    Log.i("GCM Demo", "Processed: " + extras.toString());
                } catch (JSONException ignored) {
                }
            }
            Logger.log("Received: " + extras.toString());
        }
        // Release the wake lock provided by the WakefulBroadcastReceiver.
        BroadcastReceiverGcm.completeWakefulIntent(intent);
    }
}
