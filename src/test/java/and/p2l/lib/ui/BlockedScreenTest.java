/*
 * Opens BlockedActivity under Robolectric and works it through its menus, delete buttons, confirm
 * dialog and default-SMS prompt. Each step checks both CallBlocker's state and the lists shown.
 * Lists load off the main thread, so every step that changes data is followed by settle before
 * counts are read.
 */
package and.p2l.lib.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Looper;
import android.provider.Telephony;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.albevex.base.ui.HeaderListFragment;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTelephony;
import org.robolectric.shadows.ShadowToast;

import and.p2l.lib.calls.CallBlocker;
import and.phone2location.R;

/** The blocked screen's tabs, remove mode, remove all and the default-SMS prompt. */
@RunWith(RobolectricTestRunner.class)
public class BlockedScreenTest {

    /**
     * Gives background loads real time to finish and deliver. Each of fifty rounds advances the
     * main looper by 100 ms and sleeps 20 ms of wall time, about one second in all, so results
     * posted back get run.
     */
    static void settle() {
        for (int i = 0; i < 50; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        // Runs whatever the last round posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void emptyBlockedSmsLogShowsTheSmsIconWithItsMessage() {
        // With the app as default SMS package, the screen shows a third page, for blocked SMS.
        ShadowTelephony.ShadowSms.setDefaultSmsPackage(RuntimeEnvironment.getApplication().getPackageName());
        BlockedActivity screen = Robolectric.buildActivity(BlockedActivity.class).setup().get();
        settle();
        // Page 2 is the blocked-SMS log, empty here.
        assertEquals(3, screen.listFragment.adapter.getCount());
        TextView empty = (TextView) ((HeaderListFragment) screen.listFragment.adapter.getItem(2)).getView()
                .findViewById(R.id.empty_message);
        assertEquals(screen.getString(R.string.no_entries_blocked_logs_sms), empty.getText().toString());
        // Index 1 of the compound drawables is the top one, so the icon sits above the message.
        assertEquals(R.drawable.ic_textsms_black_48dp, shadowOf(empty.getCompoundDrawables()[1]).getCreatedFromResId());
    }

    @Test
    public void removeOneThenRemoveAllBlockedNumbers() {
        CallBlocker.getInstance().block("5550001");
        CallBlocker.getInstance().block("5550002");
        BlockedActivity screen = Robolectric.buildActivity(BlockedActivity.class).setup().get();
        settle();
        // Not the default SMS app: numbers and calls only.
        assertEquals(2, screen.listFragment.adapter.getCount());
        HeaderListFragment numbers = (HeaderListFragment) screen.listFragment.adapter.getItem(0);
        // Counted before any removal, to compare after one delete.
        int rows = numbers.adapter.getCount();

        shadowOf(screen).clickMenuItem(R.id.menu_remove_btn);
        settle();
        // The first delete button shown; its own row gives the number it removes.
        View delete = screen.findViewById(R.id.btn_delete_row);
        assertEquals(View.VISIBLE, delete.getVisibility());
        String number = ((TextView) ((ViewGroup) delete.getParent()).findViewById(R.id.number)).getText().toString();
        delete.performClick();
        assertFalse(CallBlocker.isBlocked(number));
        // Which number's row comes first is not fixed, so the other number is worked out from the
        // one removed.
        assertTrue(CallBlocker.isBlocked(number.equals("5550001") ? "5550002" : "5550001"));
        settle();
        assertEquals(rows - 1, numbers.adapter.getCount()); // the page shown reloads

        // Opens the remove-all confirmation; the next line presses its positive button, and the
        // looper is then idled to run what the click posted.
        shadowOf(screen).clickMenuItem(R.id.menu_remove_all_btn);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(CallBlocker.isBlocked("5550001"));
        assertFalse(CallBlocker.isBlocked("5550002"));
        settle();
        assertEquals(0, numbers.adapter.getCount());

        // The default-SMS prompt asks Android to make the app the default SMS app; the answer
        // comes back to the numbers page.
        screen.findViewById(R.id.set_as_default).performClick();
        ShadowActivity.IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT, request.intent.getAction());
        // Feeds back RESULT_OK as if the user accepted the change.
        shadowOf(screen).receiveResult(request.intent, Activity.RESULT_OK, null);
        assertEquals("SMS Blocking enabled.", ShadowToast.getTextOfLatestToast());
    }
}
