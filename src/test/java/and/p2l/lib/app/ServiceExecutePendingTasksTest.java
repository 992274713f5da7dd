/*
 * Runs one pass of ServiceExecutePendingTasks on the test thread against fake device data and a
 * local API server, and records every EventBus event the pass posts. DeviceLogs answers the
 * contacts, call log and SMS authorities with one number each. One phone-detail row saved
 * beforehand marks the contact's number as a non-contact. The test checks the event sequence, the
 * speed-test flag and the isContact flags stored for the three numbers. Last, it checks that an
 * unforced second run posts nothing while a forced run starts again.
 */
package and.p2l.lib.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import and.p2l.lib.event.MessageEvent;
import and.p2l.lib.event.ProgressEvent;
import and.p2l.lib.event.TaskEvent;
import and.p2l.lib.event.UpdateStartedEvent;
import and.p2l.lib.provider.PhoneDetailUris;
import and.p2l.lib.resolve.ResolveNumbersTask;
import and.p2l.lib.utils.DefaultSettings;
import and.phone2location.R;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.CallLog;
import android.provider.ContactsContract;

import com.albevex.libs.resolvenumbers.ResolvedNumber;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.LocalApiServer;

@RunWith(RobolectricTestRunner.class)
public class ServiceExecutePendingTasksTest {

    /** The device's contacts, call log and SMS: one number each. */
    public static class DeviceLogs extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The cursor takes the caller's projection, so each row below needs one value per
            // column, or addRow throws IllegalArgumentException.
            MatrixCursor c = new MatrixCursor(projection);
            if (uri.getAuthority().equals(ContactsContract.AUTHORITY)) {
                c.addRow(new Object[]{1, "+15550100001", 7, "Ann"});
            } else if (uri.getAuthority().equals(CallLog.AUTHORITY)) {
                c.addRow(new Object[]{1, "+15550100002", 1000L, 1, "60"});
            } else {
                // Every other authority, here "sms", gets the SMS row.
                c.addRow(new Object[]{1, "+15550100003", "2000", "hi", 1});
            }
            return c;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    public static class Recorder {
        public final List<Object> events = new ArrayList<>();

        @Subscribe
        public void onEvent(Object event) {
            events.add(event);
        }
    }

    private void start(boolean force) {
        // With force true, the extra skips the last-sync check; false keeps the check, which the
        // end of the test relies on.
        Intent intent = new Intent(ApplicationMain.appContext, ServiceExecutePendingTasks.class)
                .putExtra("skipCheckLastSyncTime", force);
        // create prepares the service, then onHandleIntent runs directly on this thread, so the
        // whole pass is done when start returns.
        Robolectric.buildService(ServiceExecutePendingTasks.class, intent).create().get().onHandleIntent(intent);
    }

    @Test
    public void updateRunResolvesAndMarksContactsThenThrottles() throws Exception {
        for (String authority : new String[]{ContactsContract.AUTHORITY, CallLog.AUTHORITY, "sms"}) {
            // A separate provider instance is registered under each authority.
            Robolectric.buildContentProvider(DeviceLogs.class).create(authority);
        }
        // Ann's number was stored before as a non-contact; the run must mark it a contact.
        ResolvedNumber old = new ResolvedNumber();
        old.number = "+15550100001";
        ContentValues row = new ContentValues();
        row.put("phoneNumber", old.number);
        row.put("phoneDetail", old.toJson().toString());
        row.put("isContact", "N");
        // The row is stored with isContact "N", so only the run can turn it to "Y".
        ApplicationMain.appContext.getContentResolver().insert(PhoneDetailUris.phoneDetailsUri, row);
        LocalApiServer.start(ApplicationMain.appContext.getString(R.string.server_url));
        Recorder recorder = new Recorder();
        EventBus.getDefault().register(recorder);
        try {
            start(true);
        } finally {
            // finally stops the server even when the run throws.
            LocalApiServer.stop();
        }

        List<Object> events = recorder.events;
        // The first event must announce the update. Somewhere after it must come a task event for
        // a ResolveNumbersTask and at least one progress event.
        assertTrue(events.get(0) instanceof UpdateStartedEvent);
        boolean resolveTask = false, progress = false;
        for (Object e : events) {
            resolveTask |= e instanceof TaskEvent && ((TaskEvent) e).task instanceof ResolveNumbersTask;
            progress |= e instanceof ProgressEvent;
        }
        assertTrue(resolveTask && progress);
        MessageEvent done = null;
        for (Object e : events) {
            if (e instanceof MessageEvent) {
                done = (MessageEvent) e;
            }
        }
        // The last MessageEvent must carry a null message. If none was posted, done stays null and
        // this line throws NullPointerException.
        assertEquals(null, done.message);
        assertTrue(DefaultSettings.getInstance().getBoolean("SPEED_TEST_DONE"));

        HashMap<String, String> isContact = new HashMap<>();
        Cursor c = ApplicationMain.appContext.getContentResolver().query(PhoneDetailUris.phoneDetailsUri,
                new String[]{"phoneNumber", "isContact"}, null, null, null);
        while (c.moveToNext()) {
            // Maps each number to its flag; a number stored twice keeps its last row.
            isContact.put(c.getString(0), c.getString(1));
        }
        c.close();
        // The contact's number must now be "Y", while the call-log and SMS numbers are stored as
        // "N".
        assertEquals("Y", isContact.get("+15550100001"));
        assertEquals("N", isContact.get("+15550100002"));
        assertEquals("N", isContact.get("+15550100003"));

        int count = events.size();
        // Right after a run, an unforced start must post nothing, leaving the count unchanged. A
        // forced start must post a new UpdateStartedEvent.
        start(false);
        assertEquals(count, events.size());
        start(true);
        assertTrue(events.subList(count, events.size()).stream().anyMatch(e -> e instanceof UpdateStartedEvent));
        // The default bus is shared by the whole process, so the recorder is removed to stop it
        // collecting events from later tests.
        EventBus.getDefault().unregister(recorder);
    }
}
