/*
 * Opens CallEntryActivity for one number over a fake call log and SMS store. It checks blocking
 * from the screen's button, the action buttons, the history bubbles, marking the number's SMS as
 * read, and reloading after a sent-SMS broadcast. PhoneLogProvider keeps one static in-memory
 * database with a table per authority. providers() clears that database and registers it under
 * both authorities before each test, and the tests insert rows straight into it. openDetail builds
 * the screen from an intent and settles its loads; bubbles reads back each row's body text.
 */
package and.p2l.lib.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTelephony;
import org.robolectric.shadows.ShadowToast;

import and.p2l.lib.calls.CallBlocker;
import and.p2l.lib.entry.CallEntry;
import and.p2l.lib.ui.helper.ContactActionsHolder;
import and.p2l.lib.ui.helper.MessageBubbleHolder;
import and.phone2location.R;

import com.albevex.base.ui.widget.CustomButton;
import com.albevex.core.libs.smsmanager.SmsMessageData;

/** Blocking from the detail screen, and the detail screen with its history. */
@RunWith(RobolectricTestRunner.class)
public class DetailScreenTest {

    /** The phone's call log and SMS store: one in-memory table per authority. */
    public static final class PhoneLogProvider extends ContentProvider {
        /**
         * Static so the instances registered for call_log and sms share one database; it outlives
         * a test, so providers() sets it to null first.
         */
        static SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            // Only the first instance created builds the tables; the second registration reuses
            // them.
            if (db == null) {
                db = SQLiteDatabase.create(null);
                db.execSQL("CREATE TABLE call_log (_id INTEGER PRIMARY KEY, number TEXT, date INTEGER, type INTEGER, duration TEXT)");
                db.execSQL("CREATE TABLE sms (_id INTEGER PRIMARY KEY, address TEXT, date INTEGER, body TEXT, type INTEGER, read INTEGER DEFAULT 0)");
            }
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            return db.query(uri.getAuthority(), projection, selection, args, null, null, sortOrder);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return ContentUris.withAppendedId(uri, db.insert(uri.getAuthority(), null, values));
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return db.update(uri.getAuthority(), values, selection, args);
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            // Deletes and updates honour the caller's selection on the authority's table.
            return db.delete(uri.getAuthority(), selection, args);
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }
    }

    @Before
    public void providers() {
        // Without this reset, rows from an earlier test would still be in the static database.
        PhoneLogProvider.db = null;
        Robolectric.setupContentProvider(PhoneLogProvider.class, "call_log");
        Robolectric.setupContentProvider(PhoneLogProvider.class, "sms");
    }

    static CallEntryActivity openDetail(String number) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CallEntryActivity.class);
        // The screen reads its entry from this JSON extra.
        intent.putExtra("CallEntryObject", new CallEntry(number).toJson().toString());
        intent.putExtra(Intent.EXTRA_TITLE, number); // as UiUtils.openDetail and CallNotifier do
        CallEntryActivity screen = Robolectric.buildActivity(CallEntryActivity.class, intent).setup().get();
        // Lets the screen's background loads finish before callers inspect it.
        BlockedScreenTest.settle();
        return screen;
    }

    static List<String> bubbles(CallEntryActivity screen) {
        ListView list = screen.entryFragment.getListView();
        ListAdapter adapter = list.getAdapter();
        List<String> texts = new ArrayList<String>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Each row is built fresh with no recycled view; rows with no body view are skipped.
            TextView body = (TextView) adapter.getView(i, null, list).findViewById(R.id.body);
            if (body != null) {
                texts.add(body.getText().toString());
            }
        }
        return texts;
    }

    @Test
    public void blockThenUnblockFromTheDetailScreen() throws Exception {
        CallEntryActivity screen = openDetail("5551234");
        View block = screen.findViewById(R.id.block_button);
        assertEquals(View.VISIBLE, block.getVisibility());

        // The first click only asks for confirmation; nothing is blocked until the dialog's
        // positive button is pressed.
        block.performClick();
        assertFalse(CallBlocker.isBlocked("5551234"));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work posted by the confirm click before checking.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(CallBlocker.isBlocked("5551234"));
        assertEquals("5551234 blocked succesfully.", ShadowToast.getTextOfLatestToast());

        // On a blocked number the same button unblocks at once, with no dialog.
        block.performClick();
        assertFalse(CallBlocker.isBlocked("5551234"));
        assertEquals("5551234 unblocked succesfully.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void bubbleHiddenForAnEmptySmsShowsAgainWhenReused() {
        View row = LayoutInflater.from(Robolectric.setupActivity(CallEntryActivity.class))
                .inflate(R.layout.list_item_recent_log_for_number, null);
        MessageBubbleHolder holder = new MessageBubbleHolder(row);
        holder.bind(new SmsMessageData("1", "5551234", "", 1000L, 1), 0);
        // An empty body hides the whole row.
        assertEquals(View.GONE, row.getVisibility());
        holder.bind(new SmsMessageData("2", "5551234", "Hello", 2000L, 1), 1);
        // Binding text into the same reused holder makes the row visible again.
        assertEquals(View.VISIBLE, row.getVisibility());
    }

    @Test
    public void actionButtonsFollowTheNumberOfAReusedRowAndAFailedLaunchIsTold() {
        CallEntryActivity host = Robolectric.setupActivity(CallEntryActivity.class);
        View toolbar = LayoutInflater.from(host).inflate(R.layout.toolbar_contact, null);
        ContactActionsHolder holder = new ContactActionsHolder(toolbar, 3, host, null,
                CustomButton.ButtonLabelMode.ICON_ONLY, null);
        holder.bind(new CallEntry("5551234"), 0);
        assertEquals(View.VISIBLE, toolbar.findViewById(R.id.call_button).getVisibility());
        // With this set, starting an activity that nothing resolves throws, and the call button
        // turns that into the toast below.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true); // nothing answers a call
        toolbar.findViewById(R.id.call_button).performClick();
        assertEquals("This action could not be started.", ShadowToast.getTextOfLatestToast());

        // A draft SMS has no number: the reused row offers none of the actions.
        holder.bind(new SmsMessageData("1", null, "Draft", 1000L, 3), 1);
        // All four actions are hidden after the rebind.
        for (int id : new int[] {R.id.call_button, R.id.sms_button, R.id.block_button, R.id.save_to_contacts_button}) {
            assertEquals(View.GONE, toolbar.findViewById(id).getVisibility());
        }
    }

    @Test
    public void detailShowsTheNumberWithItsCallsAndSms() throws Exception {
        // Sets this app as default SMS package before the screen opens.
        ShadowTelephony.ShadowSms.setDefaultSmsPackage(RuntimeEnvironment.getApplication().getPackageName());
        ContentValues call = new ContentValues();
        call.put("number", "5551234");
        call.put("date", 1000000L);
        call.put("type", 1);
        call.put("duration", "75");
        // Written straight to the database before the screen opens, so its first load sees the
        // row.
        PhoneLogProvider.db.insert("call_log", null, call);
        ContentValues sms = new ContentValues();
        sms.put("address", "5551234");
        sms.put("date", 2000000L);
        sms.put("body", "Hello");
        sms.put("type", 1);
        PhoneLogProvider.db.insert("sms", null, sms);
        // Reuses the values with another address; this message must not show on the detail screen.
        sms.put("address", "5559999");
        sms.put("body", "Other number");
        PhoneLogProvider.db.insert("sms", null, sms);

        CallEntryActivity screen = openDetail("5551234");
        assertEquals("5551234", screen.getSupportActionBar().getTitle().toString());
        assertEquals("5551234", ((TextView) screen.findViewById(R.id.name_or_number)).getText().toString());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.call_button).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.sms_button).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.save_to_contacts_button).getVisibility());
        screen.findViewById(R.id.call_button).performClick();
        Intent dial = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, dial.getAction());
        assertEquals("tel:5551234", dial.getDataString());
        List<String> shown = bubbles(screen);
        // Two bubbles: the one call and the number's one SMS; the other number's message is left
        // out.
        assertEquals(2, shown.size());
        assertTrue(shown.contains("Hello"));
        // Order is not asserted, so the call's duration text may be in either place.
        assertTrue(shown.get(0).startsWith("Duration : ") || shown.get(1).startsWith("Duration : "));
        // The number's inbox SMS are marked read, the other number's are not.
        Cursor read = PhoneLogProvider.db.rawQuery("SELECT address FROM sms WHERE read = 1", null);
        // Only the 5551234 message was marked read by opening the screen.
        assertEquals(1, read.getCount());
        read.moveToFirst();
        assertEquals("5551234", read.getString(0));
        read.close();

        // An SMS sent to the number shows after ACTION_SMS_SENT_SUCCESS.
        sms.put("address", "5551234");
        sms.put("body", "Reply");
        sms.put("type", 2);
        sms.put("date", 3000000L);
        // Inserted straight into the table, which sends no change notice, so the broadcast below
        // is what makes the screen reload.
        PhoneLogProvider.db.insert("sms", null, sms);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("ACTION_SMS_SENT_SUCCESS"));
        // Waits for the reload the broadcast started.
        BlockedScreenTest.settle();
        assertTrue(bubbles(screen).contains("Reply"));
    }
}
