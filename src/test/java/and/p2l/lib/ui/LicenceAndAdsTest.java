/*
 * Checks two paths of the home screen. With the static ApplicationMain.isPro flag on, the licence
 * check keeps the content hidden behind the licensing container and a buy dialog. With it off, a
 * banner steps through AdManager's actions as the activity is paused and resumed. The banner
 * checks read show and click counters and the action list that AdManager keeps as static state,
 * plus a dismissal flag stored in DefaultSettings. home() is the shared setup: fresh providers,
 * the wizard marked done and one main-looper idle.
 */
package and.p2l.lib.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

import and.p2l.lib.ads.AdManager;
import and.p2l.lib.app.ApplicationMain;
import and.p2l.lib.utils.DefaultSettings;
import and.phone2location.R;

/** The licence gate of pro builds; ads, billing and the banner of actions. */
@RunWith(RobolectricTestRunner.class)
public class LicenceAndAdsTest {

    private static ActivityController<HomeActivity> home() {
        HomeSupport.installPhoneProviders();
        DefaultSettings.get().putBoolean("HELP_WIZARD_COMPLETED", true);
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        // Runs work posted during setup before the tests read the screen.
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    private static String heading(View banner) {
        return ((TextView) banner.findViewById(R.id.banner_heading)).getText().toString();
    }

    @Test
    public void proBuildKeepsContentBehindRefusedLicence() {
        // isPro is static and shared by every test, so finally resets it even when an assertion
        // fails.
        ApplicationMain.isPro = true;
        try {
            HomeActivity home = home().get();
            assertEquals(View.VISIBLE, home.findViewById(R.id.container_fragment_licensing).getVisibility());
            assertEquals(View.GONE, home.findViewById(R.id.container_fragment_primary).getVisibility());

            // The stand-in refuses: the buy dialog; buying opens the store page.
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals(home.getString(R.string.unlicensed_dialog_body),
                    ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
            assertEquals(home.getString(R.string.buy_button), dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText());
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // The idle lets posted work from the click run before the started intent is taken.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("http://market.android.com/details?id=and.phone2location",
                    shadowOf(home).getNextStartedActivity().getDataString());

            // Checking again is refused again; quit finishes.
            home.findViewById(R.id.check_license_button).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // The negative button is the quit button, and it finishes the activity.
            assertTrue(home.isFinishing());
        } finally {
            ApplicationMain.isPro = false;
        }
    }

    @Test
    public void bannerShowsCountsRunsAndDismissesActionsWhileAdsAndBillingAnswerNone() {
        // Read before home() runs, so the check below counts only the show made during this setup.
        int shown = AdManager.drawOverApps.showCount;
        ActivityController<HomeActivity> controller = home();
        HomeActivity home = controller.get();
        View banner = home.findViewById(R.id.viewpager_banner_container);

        // Overlays not allowed: draw-over-apps shows first; a tap asks for the permission.
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals(home.getString(R.string.action_draw_over_apps_heading), heading(banner));
        assertEquals(shown + 1, AdManager.drawOverApps.showCount);
        banner.findViewById(R.id.banner_body).performClick();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(home).getNextStartedActivity().getAction());
        assertEquals(1, AdManager.drawOverApps.clickCount);
        banner.findViewById(R.id.banner_dismiss).performClick();
        assertEquals(View.GONE, banner.getVisibility());
        // Dismissal removes the action from the static list, which is why it stays hidden across
        // the next resume.
        assertFalse(AdManager.actions.contains(AdManager.drawOverApps));
        controller.pause().resume(); // the dismissal holds while overlays are still not allowed
        assertEquals(View.GONE, banner.getVisibility());

        // Once allowed, the next action shows on every tenth resume (one was above); rate us opens
        // the store.
        ShadowSettings.setCanDrawOverlays(true);
        // Counts pause/resume cycles until the banner shows, up to 20. The resume after the
        // dismissal was the first of ten, so the ninth cycle here is the tenth resume.
        int resumes = 0;
        while (banner.getVisibility() != View.VISIBLE && resumes++ < 20) {
            controller.pause().resume();
        }
        assertEquals(9, resumes);
        assertEquals(home.getString(R.string.action_rate_us_heading), heading(banner));
        assertEquals(1, AdManager.rateUs.showCount);
        banner.findViewById(R.id.banner_body).performClick();
        assertEquals("market://details?id=and.phone2location", shadowOf(home).getNextStartedActivity().getDataString());

        // The current action stays until shown three times; dismissal is kept.
        controller.pause().resume();
        controller.pause().resume();
        assertEquals(3, AdManager.rateUs.showCount);
        banner.findViewById(R.id.banner_dismiss).performClick();
        // The dismissal is stored under the action's settings key, so it outlasts this activity.
        assertTrue(DefaultSettings.get().getBoolean("banner_action_rate_us"));
        assertFalse(AdManager.actions.contains(AdManager.rateUs));

        // Billing answers unpaid, so upgrading to premium is offered next; a tap opens its screen.
        resumes = 0;
        while (banner.getVisibility() != View.VISIBLE && resumes++ < 20) {
            controller.pause().resume();
        }
        assertEquals(home.getString(R.string.action_upgrade_premium_heading), heading(banner));
        banner.findViewById(R.id.banner_body).performClick();
        assertEquals(UnlockPremiumActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        // Back finishes home and starts nothing. The unlock intent was already taken, so the queue
        // is empty.
        home.onBackPressed();
        assertTrue(home.isFinishing());
        assertNull(shadowOf(home).getNextStartedActivity());
    }
}
