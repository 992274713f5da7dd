/*
 * Covers the screens around first start: splash, permission cards, the five-slide help wizard,
 * about, and the rating prompt with its dialog. Each test builds an activity with Robolectric,
 * acts on its views, and checks what it shows and which activity it started, read through
 * nextStarted. The wizard tests depend on HELP_WIZARD_COMPLETED: the first finish stores it and
 * opens home, and later runs only close. The rating test counts calls to
 * RatingPrompt.showRatingPrompt and reads the stored answer from AppPreferences.
 */
package and.p2l.lib.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import and.p2l.lib.utils.DefaultSettings;
import and.phone2location.R;

import com.albevex.base.notify.RatingPrompt;
import com.albevex.core.util.AppPreferences;

/** Permissions, help wizard, about and rate-us screens. */
@RunWith(RobolectricTestRunner.class)
public class StartScreensTest {
    /**
     * Robolectric's application for the current test; it both starts the screens and records the
     * activities they start.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    private String text(Activity screen, int parentId, int id) {
        // The three permission cards share the child id permission_name, so the card's id is
        // looked up first to tell them apart.
        return ((TextView) screen.findViewById(parentId).findViewById(id)).getText().toString();
    }

    private String nextStarted() {
        Intent next = shadowOf(app).getNextStartedActivity();
        // Returns null when nothing was started, so a test can assert that no screen opened.
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void splashLeftByBackBeforeItsDelayOpensNothingLater() {
        ActivityController<SplashScreenActivity> splash = Robolectric.buildActivity(SplashScreenActivity.class).setup();
        // Back is pressed and the activity destroyed before its delay ends.
        splash.get().onBackPressed();
        splash.pause().stop().destroy();
        // Two seconds of main-looper time run any delayed task that remained; no started activity
        // afterwards shows the delayed start did not fire.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertNull(nextStarted());
    }

    @Test
    public void permissionCardsAndGrantingMovesOn() {
        PermissionsP2LActivity screen = Robolectric.buildActivity(PermissionsP2LActivity.class).setup().get();
        assertEquals(app.getString(R.string.permission_contact_name), text(screen, R.id.card_permission1, R.id.permission_name));
        assertEquals(app.getString(R.string.permission_call_name), text(screen, R.id.card_permission2, R.id.permission_name));
        assertEquals(app.getString(R.string.permission_sms_name), text(screen, R.id.card_permission3, R.id.permission_name));

        screen.findViewById(R.id.permissions_grant).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();
        // The shadow grants the permissions before the callback, so any check the screen makes
        // afterwards sees them granted.
        shadowOf(app).grantPermissions(request.requestedPermissions);
        screen.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[request.requestedPermissions.length]);
        assertEquals(HelpActivity.class.getName(), nextStarted());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void helpWizardFiveSlidesFirstFinishOpensHome() {
        HelpActivity screen = Robolectric.buildActivity(HelpActivity.class).setup().get();
        ViewPager pager = (ViewPager) screen.findViewById(R.id.pager);
        TextView skip = (TextView) screen.findViewById(R.id.skipButton);
        assertEquals(5, pager.getAdapter().getCount());
        assertEquals("Skip", skip.getText().toString());
        // Index 4 is the last of five slides, 0 to 4, where the skip label becomes Close.
        pager.setCurrentItem(4);
        assertEquals("Close", skip.getText().toString());
        skip.performClick();
        assertTrue(DefaultSettings.get().getBoolean("HELP_WIZARD_COMPLETED"));
        assertEquals(HomeActivity.class.getName(), nextStarted());
        assertTrue(screen.isFinishing());

        // Later runs only close the wizard.
        screen = Robolectric.buildActivity(HelpActivity.class).setup().get();
        skip = (TextView) screen.findViewById(R.id.skipButton);
        assertEquals("Close", skip.getText().toString());
        skip.performClick();
        assertNull(nextStarted());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void swipingPastTheLastSlideFinishesTheWizardOnRelease() {
        HelpActivity screen = Robolectric.buildActivity(HelpActivity.class).setup().get();
        ViewPager pager = (ViewPager) screen.findViewById(R.id.pager);
        pager.setCurrentItem(4);
        // The touch x moves 300, 250, 200, 150: a drag to the left on the last slide, past its
        // end.
        pager.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 300, 100, 0));
        pager.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 250, 100, 0));
        pager.onTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_MOVE, 200, 100, 0));
        // The moves alone do not finish the wizard; it waits for the finger to lift.
        assertFalse(screen.isFinishing());
        pager.onTouchEvent(MotionEvent.obtain(0, 30, MotionEvent.ACTION_UP, 150, 100, 0));
        assertTrue(screen.isFinishing());
        assertEquals(HomeActivity.class.getName(), nextStarted());
    }

    @Test
    public void aboutShowsTheVersion() {
        AboutActivity screen = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals("Version 1.0", ((TextView) screen.findViewById(R.id.about_version)).getText().toString());
    }

    @Test
    public void ratingPromptEveryFifteenthCallUntilRated() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // Calls 1 to 14 return false and start nothing; the fifteenth returns true and starts
        // RatingDialogActivity.
        for (int i = 1; i < 15; i++) {
            assertFalse(RatingPrompt.showRatingPrompt(host));
        }
        assertNull(nextStarted());
        assertTrue(RatingPrompt.showRatingPrompt(host));
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(RatingDialogActivity.class.getName(), intent.getComponent().getClassName());

        // The dialog activity is built with the intent the prompt sent, as the system would launch
        // it.
        Activity dialogScreen = Robolectric.buildActivity(RatingDialogActivity.class, intent).setup().get();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The positive button's handler runs through the main looper, so it is idled before the
        // stored answer is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("already_rated", AppPreferences.getInstance().getString("RATING"));
        assertTrue(dialogScreen.isFinishing());
        // Fifteen more calls, calls 16 to 30, include the one that would prompt again; after
        // "already_rated" none does.
        for (int i = 0; i < 15; i++) {
            assertFalse(RatingPrompt.showRatingPrompt(host));
        }
    }
}
