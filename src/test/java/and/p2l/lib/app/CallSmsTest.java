/*
 * Drives the app's call and SMS handling under Robolectric by sending the platform's broadcasts.
 * It then checks the services, popups, blocked-log rows, broadcasts and notifications that follow.
 * setUp gives the call service a binder Robolectric can hand out, binds CallBlockHandler again,
 * and keeps the created ServiceCallManager for the missed-call test. Each helper sends a broadcast
 * and then drains the main looper, so receivers have run before any assertion. nextStarted and
 * stopped consume the recorded service starts and stops, so each check sees only what happened
 * since the previous one.
 */
package and.p2l.lib.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import and.p2l.lib.calls.CallBlocker;
import and.p2l.lib.provider.BlockedLogUris;
import and.p2l.lib.provider.query.CallLogQuery;
import and.p2l.lib.ui.CallEntryActivity;
import and.phone2location.R;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.CallLog;
import android.provider.Telephony;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import com.albevex.core.libs.callmanager.CallManager;
import com.albevex.core.libs.callmanager.ServiceCallManager;
import com.albevex.core.libs.smsmanager.BroadcastReceiverSMS;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowTelephony;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CallSmsTest {
    // An SMS-DELIVER PDU from +31641600986: "How are you?"
    private static final String PDU = "07911326040000F0040B911346610089F60000208062917314080CC8F71D14969741F977FD07";

    private Application app;
    /**
     * The TelephonyManager of this service holds the listener that the missed-call test calls
     * directly.
     */
    private ServiceCallManager callManager;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Runs what the app start queued on the main thread, so the call service is up before the
        // check below.
        idle();
        assertTrue("the start binds the call service", ServiceCallManager.isRunning());
        // Allows overlay windows, so the popup services can add their views.
        ShadowSettings.setCanDrawOverlays(true);
        ServiceController<ServiceCallManager> service = Robolectric.buildService(ServiceCallManager.class);
        // From here on, bindService to ServiceCallManager hands out this controller's binder.
        // onBind is asked before create, on the same instance that create then starts.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, ServiceCallManager.class), service.get().onBind(null));
        callManager = service.create().get();
        // The start bound CallBlockHandler before Robolectric had a binder to give; bind it again.
        CallManager.getInstance().bind(app, new CallBlockHandler());
        // Delivers the pending connection, so the new binding is live before each test.
        idle();
    }

    @Test
    public void incomingCallIsBlockedOrShownInAPopupUntilAnswered() {
        // The number is blocked before it rings. The ringing broadcast below must then give a
        // toast, one blocked-log row of type "C", and no popup service.
        CallBlocker.getInstance().block("5550001");
        phoneState(TelephonyManager.EXTRA_STATE_RINGING, "5550001");
        assertEquals("Incoming Call blocked.", ShadowToast.getTextOfLatestToast());
        assertEquals(1, countLogs("C"));
        // nextStarted drains every queued start, so null means no ServicePhoneCall was started
        // since the last drain.
        assertNull(nextStarted(ServicePhoneCall.class));
        // Idle ends the call, so the next ring is a new call.
        phoneState(TelephonyManager.EXTRA_STATE_IDLE, null);

        phoneState(TelephonyManager.EXTRA_STATE_RINGING, "5550002");
        Intent started = nextStarted(ServicePhoneCall.class);
        assertEquals("incoming", started.getStringExtra("callType"));
        // Builds the popup service from the captured intent. startCommand(0, 1) passes flags 0 and
        // start id 1.
        ServiceController<ServicePhoneCall> popup = Robolectric.buildService(ServicePhoneCall.class, started)
                .create().startCommand(0, 1);
        List<?> views = popupViews(popup.get());
        // The first window view is the popup. It shows the number as it rang and "Unknown" as the
        // location.
        assertEquals("5550002", ((TextView) ((View) views.get(0)).findViewById(R.id.popup_number)).getText().toString());
        assertEquals("Unknown", ((TextView) ((View) views.get(0)).findViewById(R.id.popup_location)).getText().toString());
        // Going off hook must stop the popup service.
        phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK, "5550002");
        assertTrue(stopped(ServicePhoneCall.class));
        popup.destroy();
        // Destroying the service must remove its window views, leaving none.
        assertEquals(0, popupViews(popup.get()).size());
        phoneState(TelephonyManager.EXTRA_STATE_IDLE, null);

        // The outgoing call is announced through NEW_OUTGOING_CALL with the dialled number. The
        // idle state that follows must stop its popup.
        app.sendBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, "5550003"));
        idle();
        assertEquals("outgoing", nextStarted(ServicePhoneCall.class).getStringExtra("callType"));
        phoneState(TelephonyManager.EXTRA_STATE_IDLE, null);
        assertTrue(stopped(ServicePhoneCall.class));
    }

    @Test
    public void missedCallFromServiceCallManagerReachesTheListener() {
        // Calls the listener that ServiceCallManager registered on its TelephonyManager directly,
        // without any broadcast.
        PhoneStateListener listener = shadowOf((TelephonyManager) callManager.getSystemService(Context.TELEPHONY_SERVICE)).getListener();
        listener.onCallStateChanged(TelephonyManager.CALL_STATE_RINGING, "5550004");
        // Ringing followed directly by idle, with no off-hook between, must be reported as a
        // missed call carrying the number.
        listener.onCallStateChanged(TelephonyManager.CALL_STATE_IDLE, "5550004");
        Intent started = nextStarted(ServicePhoneCall.class);
        assertEquals("missed", started.getStringExtra("callType"));
        assertEquals("5550004", started.getStringExtra("phoneNumber"));
    }

    @Test
    public void unbindBeforeTheServiceConnectsReleasesTheBinding() {
        // Drops the binding from setUp first, so the count below is a baseline without it.
        CallManager.getInstance().unbind(app);
        int bound = shadowOf(app).getBoundServiceConnections().size();
        CallManager.getInstance().bind(app, new CallBlockHandler());
        CallManager.getInstance().unbind(app); // before the service has connected
        // Idle delivers any pending connection. The count must match the baseline, so a binding
        // unbound before it connected is not kept.
        idle();
        assertEquals(bound, shadowOf(app).getBoundServiceConnections().size());
    }

    @Test
    public void smsShowsAPopupOrIsBlockedAndTheSentResultIsBroadcast() {
        // Before any block, a received SMS must start ServiceSMS, which shows exactly one popup
        // view.
        sms(Telephony.Sms.Intents.SMS_RECEIVED_ACTION);
        Intent started = nextStarted(ServiceSMS.class);
        ServiceController<ServiceSMS> popup = Robolectric.buildService(ServiceSMS.class, started).create().startCommand(0, 1);
        assertEquals(1, popupViews(popup.get()).size());
        popup.destroy();

        // Makes this app the default SMS app, which is the app that receives SMS_DELIVER, and
        // blocks the PDU's sender. The delivered message must then be logged as type "S" with no
        // popup.
        ShadowTelephony.ShadowSms.setDefaultSmsPackage(app.getPackageName());
        CallBlocker.getInstance().block("+31641600986");
        sms(Telephony.Sms.Intents.SMS_DELIVER_ACTION);
        assertEquals(1, countLogs("S"));
        assertNull(nextStarted(ServiceSMS.class));

        // An ordered broadcast sent explicitly to BroadcastReceiverSMS with the initial result
        // RESULT_OK. The three nulls after the intent are the permission, the result receiver and
        // the scheduler.
        app.sendOrderedBroadcast(new Intent("com.android.mms.transaction.MESSAGE_SENT", Uri.parse("content://sms/7"),
                app, BroadcastReceiverSMS.class),
                null, null, null, Activity.RESULT_OK, null, null);
        idle();
        boolean sent = false;
        // Scans every broadcast sent so far for the success action the receiver must send in
        // answer.
        for (Intent i : shadowOf(app).getBroadcastIntents())
            sent |= "ACTION_SMS_SENT_SUCCESS".equals(i.getAction());
        assertTrue(sent);
    }

    @Test
    public void lastCallUpdateAndAdminNotifications() {
        // Registers CallLogStub under "call_log", the call log's authority, so the notifier reads
        // its one incoming call.
        Robolectric.setupContentProvider(CallLogStub.class, "call_log");
        CallNotifier.getInstance().applyNotificationSetting();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification id 0 carries the last call. It must have three actions, and its content
        // intent must open CallEntryActivity.
        Notification last = shadowOf(nm).getNotification(0);
        assertEquals(3, last.actions.length);
        assertEquals("CALL", last.actions[2].title.toString());
        Intent detail = shadowOf(last.contentIntent).getSavedIntent();
        assertEquals(CallEntryActivity.class.getName(), detail.getComponent().getClassName());

        // The update and admin notifications must take ids 1 and 2.
        CallNotifier.showAppUpdateNotification("A new version is out");
        assertEquals("Application Update", shadowOf(shadowOf(nm).getNotification(1)).getContentTitle());
        CallNotifier.showAdminMessageNotification("Hello");
        assertEquals("Hello", shadowOf(shadowOf(nm).getNotification(2)).getContentText());
    }

    /** The phone's call log with one incoming call. */
    public static class CallLogStub extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            MatrixCursor c = new MatrixCursor(CallLogQuery.PROJECTION);
            // Every query gets this one row, whatever its selection. The values follow the column
            // order of CallLogQuery.PROJECTION, and MatrixCursor.addRow throws
            // IllegalArgumentException if their count differs.
            c.addRow(new Object[] {1, "5550006", 1000L, CallLog.Calls.INCOMING_TYPE, "30"});
            return c;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    private void phoneState(String state, String number) {
        // Sends the platform's phone-state broadcast. For idle, the tests pass a null number,
        // which stores a null extra.
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, state).putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number));
        // Idling here lets receivers and services act before the caller asserts.
        idle();
    }

    private void sms(String action) {
        // Two hex digits make one byte, so the array is half the string's length.
        byte[] pdu = new byte[PDU.length() / 2];
        for (int i = 0; i < pdu.length; i++)
            pdu[i] = (byte) Integer.parseInt(PDU.substring(2 * i, 2 * i + 2), 16);
        // "pdus" holds an array of raw PDUs and "format" names their encoding, the extras the
        // platform's SMS intents carry. "3gpp" is the GSM format.
        app.sendBroadcast(new Intent(action).putExtra("pdus", new Object[] {pdu}).putExtra("format", "3gpp"));
        idle();
    }

    private Intent nextStarted(Class<? extends Service> service) {
        Intent i;
        // Takes recorded starts until one matches the service. Starts that do not match are
        // discarded, and null is returned once the queue is empty.
        while ((i = shadowOf(app).getNextStartedService()) != null)
            if (i.getComponent().getClassName().equals(service.getName()))
                return i;
        return null;
    }

    private boolean stopped(Class<? extends Service> service) {
        Intent i;
        // Consumes recorded stops the same way and returns true at the first stop of the service.
        while ((i = shadowOf(app).getNextStoppedService()) != null)
            if (i.getComponent().getClassName().equals(service.getName()))
                return true;
        return false;
    }

    private int countLogs(String type) {
        // Counts blocked-log rows of one type: "C" for the call and "S" for the SMS in these
        // tests.
        Cursor c = app.getContentResolver().query(BlockedLogUris.blockedLogsUri, null, "type=?", new String[] {type}, null);
        int n = c.getCount();
        c.close();
        return n;
    }

    private static List<?> popupViews(Service service) {
        // Returns the views the service added through its window manager, as Robolectric's shadow
        // records them. The list is empty once they are removed.
        ShadowWindowManagerImpl wm = Shadow.extract(service.getSystemService(Context.WINDOW_SERVICE));
        return wm.getViews();
    }

    private static void idle() {
        // Runs every task queued on the main looper that is due now; tasks posted with a delay
        // stay queued.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
