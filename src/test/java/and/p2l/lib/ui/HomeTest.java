/*
 * Runs the home activity through Robolectric after priming settings and checks what it shows. It
 * covers the tab pager and start tab, the options menu, and the swap between the primary and
 * progress containers driven by sticky EventBus events. It also covers back-key handling of an
 * open drawer, dismissal of error dialogs on destroy, values given to the progress fragment before
 * it can show them, and recreation. Each test installs the shared providers and marks the help
 * wizard done before building the activity, and reads state through the controller's current
 * activity.
 */
package and.p2l.lib.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.Menu;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import and.p2l.lib.event.MessageEvent;
import and.p2l.lib.event.UpdateStartedEvent;
import and.p2l.lib.ui.pages.HomeFragment;
import and.p2l.lib.utils.DefaultSettings;
import and.phone2location.R;

/** The home screen's tabs, start tab, menu, progress view and back key. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    @Test
    public void homeShowsTabsMenuProgressAndClosesDrawerOnBack() {
        HomeSupport.installPhoneProviders();
        DefaultSettings.get().putBoolean("HELP_WIZARD_COMPLETED", true);
        // HOME_TAB is stored as a string; "2" selects the third tab, as getCurrentPage confirms
        // below.
        DefaultSettings.get().putString("HOME_TAB", "2");
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = controller.get();
        // A second of idle lets the pager and start tab settle before they are read.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        // Three tabs with recent calls on; HOME_TAB 2 starts on contacts, where search shows.
        HomeFragment tabs = home.contentController;
        assertEquals(3, tabs.adapter.getCount());
        assertTrue(tabs.adapter.getItem(0) instanceof RecentLogFragment);
        assertTrue(tabs.adapter.getItem(1) instanceof LocationsFragment);
        assertTrue(tabs.adapter.getItem(2) instanceof ContactsFragment);
        assertEquals(2, tabs.getCurrentPage());
        // Rebuilding the menu makes the shadow hold the menu for the current tab.
        home.invalidateOptionsMenu();
        Menu menu = shadowOf(home).getOptionsMenu();
        assertTrue(menu.findItem(R.id.menu_search).isVisible());
        assertFalse(menu.findItem(R.id.menu_filter).isVisible());
        for (int id : new int[] {R.id.menu_help, R.id.menu_about, R.id.menu_rate_app, R.id.menu_share_app}) {
            assertTrue(menu.findItem(id).isVisible());
        }

        // The first update shows the progress view until its result arrives.
        EventBus.getDefault().postSticky(new UpdateStartedEvent());
        // Checked right after posting, with no looper idle in between.
        assertEquals(View.VISIBLE, home.findViewById(R.id.container_fragment_secondary).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.container_fragment_primary).getVisibility());
        // Sticky events stay on the default bus, which outlives the test. Removing this one keeps
        // it from being delivered again to later subscribers.
        EventBus.getDefault().removeStickyEvent(UpdateStartedEvent.class);
        // A MessageEvent with a null message ends the progress view. The later events that carry
        // text raise dialogs instead.
        EventBus.getDefault().postSticky(new MessageEvent(null));
        assertEquals(View.VISIBLE, home.findViewById(R.id.container_fragment_primary).getVisibility());

        // Back closes an open drawer first and keeps the screen.
        DrawerLayout drawer = (DrawerLayout) home.findViewById(R.id.drawer_layout);
        // Passing false opens the drawer without animation, so it is open at once.
        drawer.openDrawer(GravityCompat.START, false);
        home.onBackPressed();
        // Closing animates. Up to ten rounds each idle 100 ms and run one computeScroll frame; the
        // assertion then reports a drawer that is still open.
        for (int i = 0; i < 10 && drawer.isDrawerOpen(GravityCompat.START); i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            drawer.computeScroll(); // one animation frame of the closing drawer
        }
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        // The drawer used up the back key, so the activity is not finishing.
        assertFalse(home.isFinishing());

        // Two errors in a row: neither dialog outlives the screen.
        EventBus.getDefault().postSticky(new MessageEvent("First error"));
        // The first dialog is kept here because getLatestDialog returns the second one after the
        // next post.
        Dialog first = ShadowDialog.getLatestDialog();
        EventBus.getDefault().postSticky(new MessageEvent("Second error"));
        // Destroying through the controller runs the full lifecycle, which must close both
        // dialogs.
        controller.pause().stop().destroy();
        assertFalse(first.isShowing());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void progressViewShowsValuesGivenBeforeItsViewOrWhileStopped() {
        HomeSupport.installPhoneProviders();
        DefaultSettings.get().putBoolean("HELP_WIZARD_COMPLETED", true);
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        ProgressFragment progress = controller.get().getProgressFragment();
        // The activity is stopped before the value arrives, so the fragment must keep the value
        // and show it once started again.
        controller.pause().stop();
        progress.setProgress(40);
        controller.start().resume();
        // Runs updates posted during resume before the view is read.
        ShadowLooper.idleMainLooper();
        assertEquals(40, ((ProgressBar) progress.getView().findViewById(R.id.primaryProgressBar)).getProgress());
        // The number shows the value over the maximum: 40 of 100.
        assertEquals("40/100", ((TextView) progress.getView().findViewById(R.id.progress_number)).getText().toString());

        // The header is given before the fragment has a view. commitNow attaches it at once, so
        // the view exists for the check.
        ProgressFragment early = new ProgressFragment();
        early.setHeader("Updating");
        controller.get().getFragmentManager().beginTransaction().add(R.id.container_fragment_secondary, early).commitNow();
        assertEquals("Updating", ((TextView) early.getView().findViewById(R.id.header)).getText().toString());
    }

    @Test
    public void rotationShowsTheTabsOfTheNewScreenWithTheirMenu() {
        HomeSupport.installPhoneProviders();
        DefaultSettings.get().putBoolean("HELP_WIZARD_COMPLETED", true);
        DefaultSettings.get().putString("HOME_TAB", "2");
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        // recreate tears down and rebuilds the activity, so home must be taken from the controller
        // after it, not before.
        controller.recreate();
        HomeActivity home = controller.get();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        // assertSame proves the field points to the fragment actually held in the primary
        // container after recreation.
        assertSame(home.contentController, home.getFragmentManager().findFragmentById(R.id.container_fragment_primary));
        assertEquals(2, home.contentController.getCurrentPage());
        home.invalidateOptionsMenu();
        assertTrue(shadowOf(home).getOptionsMenu().findItem(R.id.menu_search).isVisible());
    }
}
