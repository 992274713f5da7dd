/*
 * Drives the recent-log tab of the home screen under Robolectric. Fake call-log and SMS providers
 * are filled with rows before HomeActivity is built. The main test follows one fragment through
 * grouping by day, the position of the floating header, a reload after a content change, the
 * stored SMS filter, and a tap that opens a number's detail screen. The two helpers read the day
 * text from the first section row and from the floating header so the two can be compared after
 * every change. A second test binds a header holder twice to show that stale right-hand text is
 * cleared.
 */
package and.p2l.lib.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.provider.CallLog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.albevex.base.cursor.HeaderCursorLoader;
import com.albevex.base.ui.HeaderListFragment;
import com.albevex.base.ui.HeaderViewHolder;

import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLooper;

import and.p2l.lib.utils.DefaultSettings;
import and.phone2location.R;

/** The recent log of calls and SMS on the home screen. */
@RunWith(RobolectricTestRunner.class)
public class RecentLogTest {

    @After
    public void dropStickyFilter() {
        // Sticky events stay in the EventBus default instance after a test ends, so removing them
        // all here keeps anything posted in one test from reaching the fragments built in the
        // next.
        EventBus.getDefault().removeAllStickyEvents();
    }

    private static String firstDay(RecentLogFragment recent) {
        // Takes the section text of the adapter's first item and keeps the part after the first
        // comma; with a header text shaped like " , 1 Jan 2020, Monday", as in the header test
        // below, this gives " 1 Jan 2020".
        return ((HeaderListFragment.HeaderAwareAdapter) recent.adapter).extractSectionText((Cursor) recent.adapter.getItem(0)).split(",")[1];
    }

    private static String stickyDay(RecentLogFragment recent) {
        // The floating header is looked up inside the fragment's own view, so this reads the day
        // the header currently shows, not any list row.
        return ((TextView) recent.getView().findViewById(R.id.floating_header).findViewById(R.id.header_center)).getText().toString();
    }

    @Test
    public void oneRowPerNumberUnderDateHeadersFilteredAndReloaded() throws Exception {
        HomeSupport.installPhoneProviders();
        long now = System.currentTimeMillis();
        // Two calls from 5551001 a second apart and one SMS from 5552002 two days back: one row
        // per number plus one header per day gives the 4 items expected below.
        HomeSupport.rows.get("call_log").add(new Object[] {1, "5551001", now - 2000, 1, "10"});
        HomeSupport.rows.get("call_log").add(new Object[] {2, "5551001", now - 3000, 2, "20"});
        HomeSupport.rows.get("sms").add(new Object[] {3, "5552002", now - 2 * 86400000L, "Hello", 1});
        // Both settings are written before the activity is built so that setup reads them; tab 0
        // is the page whose fragment is fetched next.
        DefaultSettings.get().putBoolean("HELP_WIZARD_COMPLETED", true);
        DefaultSettings.get().putString("HOME_TAB", "0");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        final RecentLogFragment recent = (RecentLogFragment) home.contentController.adapter.getItem(0);

        // Both numbers once, each below the header of its day; the sticky header lies over the
        // list's top and names the first day.
        HomeSupport.waitFor(() -> recent.adapter.getCount() == 4);
        assertEquals(4, recent.adapter.getCount());
        // Every section starts with its date header, so position 0 must be a header and not a call
        // row.
        assertTrue(((RecentLogFragment.CallLogAdapter) recent.adapter).isHeaderPosition(0));
        View floating = recent.getView().findViewById(R.id.floating_header);
        assertSame(recent.getListView().getParent(), floating.getParent());
        assertEquals(recent.getListView().getTop(), floating.getTop());
        assertEquals(firstDay(recent), stickyDay(recent));
        // Loading again gives the same rows, not the old ones twice.
        assertEquals(4, ((HeaderCursorLoader) recent.getLoaderManager().<Cursor>getLoader(recent.getLoaderId())).loadInBackground().getCount());

        // A new call reloads the list (the observer takes one change per 10 s).
        HomeSupport.rows.get("call_log").add(new Object[] {4, "5553003", now, 3, "0"});
        // Eleven seconds is just past the observer's window, so the notifyChange that follows
        // counts as a new change instead of being absorbed by the previous one.
        ShadowLooper.idleMainLooper(11, TimeUnit.SECONDS);
        RuntimeEnvironment.getApplication().getContentResolver().notifyChange(CallLog.Calls.CONTENT_URI, null);
        // The new number 5553003 is dated now, the same day as 5551001, so it joins the existing
        // section: one more row and no new header, 4 becomes 5.
        HomeSupport.waitFor(() -> recent.adapter.getCount() == 5);
        assertEquals(5, recent.adapter.getCount());

        // The SMS filter is stored and keeps only the message.
        home.onOptionsItemSelected(new RoboMenuItem(R.id.menu_filter_only_sms));
        // Choosing the menu item both stores the filter under FILTER_RECENT_LOGS and reloads the
        // list.
        assertEquals("ONLY_SMS", DefaultSettings.get().getString("FILTER_RECENT_LOGS"));
        HomeSupport.waitFor(() -> recent.adapter.getCount() == 2);
        // Only the SMS and its own day header remain, hence 2.
        assertEquals(2, recent.adapter.getCount());
        // After filtering, the first section is a different day than before, so this checks that
        // the floating header was refreshed and not left on the old date.
        assertEquals(firstDay(recent), stickyDay(recent));

        // A tap opens the detail screen of that number.
        recent.onListItemClick(recent.getListView(), null, 1, 1);
        // Position 1 is the SMS row right under its header, so the started intent must carry that
        // sender's number as its title.
        Intent detail = shadowOf(home).getNextStartedActivity();
        assertEquals(CallEntryActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("5552002", detail.getStringExtra(Intent.EXTRA_TITLE));
    }

    @Test
    public void headerWithAnEmptyLastPartClearsTheOldText() {
        View view = LayoutInflater.from(RuntimeEnvironment.getApplication()).inflate(R.layout.list_item_header, null);
        HeaderViewHolder header = new HeaderViewHolder(view);
        // The first bind puts "Monday" in the right view; the second text ends with an empty part
        // after its last comma.
        header.bind(" , 1 Jan 2020, Monday", 0);
        header.bind(" , 2 Jan 2020,", 1);
        // The centre keeps the leading space left by the split on commas, giving " 2 Jan 2020".
        assertEquals(" 2 Jan 2020", header.centerText.getText().toString());
        // An empty last part must empty the right view; otherwise "Monday" from the earlier bind
        // would still show.
        assertEquals("", ((TextView) view.findViewById(R.id.header_right)).getText().toString());
    }
}
