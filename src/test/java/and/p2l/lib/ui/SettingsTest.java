/*
 * Exercises the main and advanced settings screens by building each activity, taking the
 * SettingsFragment it hosts, and calling its preferences and change listener directly. Values go
 * through DefaultSettings, so most checks read the stored key back after a change. The
 * home-country test follows a confirmation path: the listener refuses the change, and the dialog's
 * positive button then stores it, updates CountryCodes, starts ServiceExecutePendingTasks and
 * finishes the screen. Other tests show that the preferences on offer depend on overlay permission
 * and the default SMS app, that the current theme is refused with a toast, and that preferences
 * made in code render a titled row.
 */
package and.p2l.lib.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowTelephony;
import org.robolectric.shadows.ShadowToast;

import and.p2l.lib.app.ServiceExecutePendingTasks;
import and.p2l.lib.utils.DefaultSettings;
import and.phone2location.R;

import com.albevex.base.ui.widget.CustomCheckBoxPreference;
import com.albevex.base.ui.widget.CustomListPreference;
import com.albevex.base.ui.widget.CustomPreference;
import com.albevex.base.ui.widget.CustomPreferenceCategory;
import com.albevex.base.ui.widget.FontManager;
import com.albevex.libs.resolvenumbers.CountryCodes;

/** The settings and advanced settings screens. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private static SettingsFragment open(Class<? extends Activity> type, Intent intent) {
        Activity screen = Robolectric.buildActivity(type, intent).setup().get();
        // Idling the main looper lets pending fragment work run, so the fragment is in the primary
        // container before findFragmentById looks for it.
        shadowOf(Looper.getMainLooper()).idle();
        return (SettingsFragment) screen.getFragmentManager().findFragmentById(R.id.container_fragment_primary);
    }

    @Test
    public void settingsReadAndWriteKeysAndAskBeforeChangingHomeCountry() {
        // Overlay permission and the starting BLOCK_CALLS value are set before the screen is
        // built, because the preferences shown and their checked states below depend on them at
        // creation.
        ShadowSettings.setCanDrawOverlays(true);
        DefaultSettings.getInstance().putBoolean("BLOCK_CALLS", false);
        SettingsFragment settings = open(SettingsMainActivity.class, null);

        CheckBoxPreference blockCalls = (CheckBoxPreference) settings.findPreference("BLOCK_CALLS");
        assertFalse(blockCalls.isChecked());
        // setChecked persists through the preference, so the key reads back true at once without
        // any other call.
        blockCalls.setChecked(true);
        assertTrue(DefaultSettings.getInstance().getBoolean("BLOCK_CALLS"));
        // Overlay allowed: the popup settings show and the enable item does not; not the default
        // SMS app: no BLOCK_SMS.
        assertNull(settings.findPreference("ENABLE_POPUP"));
        assertNotNull(settings.findPreference("SHOW_INCOMING_CALL"));
        assertNull(settings.findPreference("BLOCK_SMS"));

        ListPreference country = (ListPreference) settings.findPreference("HOME_COUNTRY");
        // A false result keeps the old value: the stored country stays "ot" until the dialog is
        // confirmed.
        assertFalse(settings.onPreferenceChange(country, "in"));
        assertEquals("ot", DefaultSettings.getInstance().getString("HOME_COUNTRY"));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The dialog delivers the button's click through the main looper, so idling runs the
        // handler before the stored value is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("in", DefaultSettings.getInstance().getString("HOME_COUNTRY"));
        assertEquals("in", CountryCodes.getInstance().countryCode);
        Intent update;
        // Setup may start other services first, so started services are taken in order until
        // ServiceExecutePendingTasks turns up; if none matched, getNextStartedService would give
        // null and the loop would throw.
        do {
            update = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (!update.getComponent().getClassName().equals(ServiceExecutePendingTasks.class.getName()));
        // The confirmed change asks the pending-task service to run with skipCheckLastSyncTime
        // set, and the screen closes.
        assertTrue(update.getBooleanExtra("skipCheckLastSyncTime", false));
        assertTrue(settings.getActivity().isFinishing());
    }

    @Test
    public void aSwitchBetweenUsAndCanadaIsTakenAtOnceAndALaterSwitchStillAsks() {
        // Starting from "us" makes the next change a move between the United States and Canada,
        // which needs no dialog.
        DefaultSettings.getInstance().putString("HOME_COUNTRY", "us");
        SettingsFragment settings = open(SettingsMainActivity.class, null);
        ListPreference country = (ListPreference) settings.findPreference("HOME_COUNTRY");
        assertTrue(settings.onPreferenceChange(country, "ca"));
        // Calling onPreferenceChange directly only runs the listener; setValue does what the
        // preference itself would do after a true result, so the next change starts from "ca".
        country.setValue("ca");
        // An accepted switch keeps the screen open, unlike a confirmed change of country.
        assertFalse(settings.getActivity().isFinishing());

        // A later switch from "ca" to "in" is refused again and nothing is stored until confirmed.
        assertFalse(settings.onPreferenceChange(country, "in"));
        assertEquals("ca", DefaultSettings.getInstance().getString("HOME_COUNTRY"));
    }

    @Test
    public void popupsFollowOverlayPermissionAndBlockSmsFollowsTheDefaultSmsApp() {
        // Overlay refused and this app made the default SMS package: the enable-popup item
        // replaces the popup settings, and BLOCK_SMS is offered.
        ShadowSettings.setCanDrawOverlays(false);
        ShadowTelephony.ShadowSms.setDefaultSmsPackage(RuntimeEnvironment.getApplication().getPackageName());
        SettingsFragment settings = open(SettingsMainActivity.class, null);

        assertNotNull(settings.findPreference("ENABLE_POPUP"));
        assertNull(settings.findPreference("SHOW_SMS_POPUP"));
        assertNotNull(settings.findPreference("BLOCK_SMS"));
    }

    @Test
    public void choosingTheCurrentThemeIsRefusedAnotherIsSaved() {
        SettingsFragment settings = open(SettingsMainActivity.class, null);
        ListPreference theme = (ListPreference) settings.findPreference("THEME");

        // "theme1" is the theme in force here, so the listener returns false and shows the toast
        // checked next.
        assertFalse(settings.onPreferenceChange(theme, "theme1"));
        assertEquals("This is your current Theme.", ShadowToast.getTextOfLatestToast());
        assertTrue(settings.onPreferenceChange(theme, "theme2"));
        // As with the country, setValue stores the accepted theme because the listener was called
        // by hand.
        theme.setValue("theme2");
        assertEquals("theme2", DefaultSettings.getInstance().getString("THEME"));
    }

    @Test
    public void advancedSettingsOpenFromSettingsAndSaveTheirKeys() {
        SettingsFragment settings = open(SettingsMainActivity.class, null);
        ListView list = (ListView) settings.getView().findViewById(android.R.id.list);
        Preference advanced = settings.findPreference("ADVANCED_SETTINGS");
        // performItemClick needs a position, and the advanced item's place depends on which
        // preferences are shown, so the list is searched for it.
        for (int i = 0; i < list.getCount(); i++) {
            if (list.getItemAtPosition(i) == advanced) {
                list.performItemClick(null, i, 0);
            }
        }
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SettingsAdvancedActivity.class.getName(), next.getComponent().getClassName());

        // The advanced screen is built with the intent the main screen sent, so it starts as it
        // would after the click.
        SettingsFragment advancedSettings = open(SettingsAdvancedActivity.class, next);
        // The fragment in the advanced screen's container must be the advanced kind, although open
        // returns it as SettingsFragment.
        assertTrue(advancedSettings instanceof AdvancedSettingsFragment);
        ListPreference fontSize = (ListPreference) advancedSettings.findPreference("FONT_SIZE");
        fontSize.setValue("Large");
        // A new font size is stored, applied to FontManager.instance and announced with a toast in
        // one step.
        assertEquals("Large", DefaultSettings.getInstance().getString("FONT_SIZE"));
        assertEquals("Large", FontManager.instance.fontSize);
        assertEquals("Applying updated Font Settings..", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void preferencesBuiltInCodeShowTheirRows() {
        SettingsFragment settings = open(SettingsMainActivity.class, null);
        Activity screen = settings.getActivity();
        ListView list = (ListView) settings.getView().findViewById(android.R.id.list);
        // Each kind is made in code with no XML attributes and asked for its row with the list as
        // parent; every row layout must therefore contain android.R.id.title showing the set
        // title.
        for (Preference preference : new Preference[] {new CustomPreference(screen), new CustomListPreference(screen),
                new CustomCheckBoxPreference(screen), new CustomPreferenceCategory(screen)}) {
            preference.setTitle("Added");
            View row = preference.getView(null, list);
            assertEquals("Added", ((TextView) row.findViewById(android.R.id.title)).getText().toString());
        }
    }
}
