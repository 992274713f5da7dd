/*
 * Drives the home screen's navigation drawer under Robolectric. It installs the shared phone
 * providers, marks the help wizard done and waits for the drawer to list eight entries. It then
 * clicks every row and checks the intent the shadow activity recorded, matching rows to their
 * expected screens by the title in cursor column 1. Next it uses the theme panel and reads the
 * theme back from the settings store and theme manager, which keep their state across the clicks.
 * Last, it checks how the adapter recycles row views.
 */
package and.p2l.lib.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import and.p2l.lib.ui.helper.ThemeManager;
import and.p2l.lib.utils.DefaultSettings;
import and.phone2location.R;

/** The drawer's rows open their screens; its theme panel switches the theme. */
@RunWith(RobolectricTestRunner.class)
public class DrawerTest {

    @Test
    public void drawerRowsOpenTheirScreensAndThemePanelRestartsHome() throws Exception {
        HomeSupport.installPhoneProviders();
        // Set before buildActivity, so the flag is already stored when setup runs.
        DefaultSettings.get().putBoolean("HELP_WIZARD_COMPLETED", true);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        final NavigationDrawerFragment drawer = (NavigationDrawerFragment) home.getFragmentManager()
                .findFragmentById(R.id.navigation_drawer);
        // The adapter fills off the main thread. waitFor returns even on timeout, so a short list
        // shows up only through the checks that follow.
        HomeSupport.waitFor(() -> drawer.adapter.getCount() == 8);

        // Maps each title to the class it should start. A null value marks a row that opens a
        // "market" link instead of an activity. "Switch Theme" is left out because it starts
        // nothing.
        Map<String, String> opens = new HashMap<>();
        opens.put("Search Number", SearchActivity.class.getName());
        opens.put("Blocked Numbers", BlockedActivity.class.getName());
        opens.put("Settings", SettingsMainActivity.class.getName());
        opens.put("Unlock Premium", UnlockPremiumActivity.class.getName());
        opens.put("Help", HelpActivity.class.getName());
        opens.put("About", AboutActivity.class.getName());
        opens.put("Rate App", null);
        View themeRow = null;
        for (int i = 0; i < drawer.adapter.getCount(); i++) {
            String title = ((Cursor) drawer.adapter.getItem(i)).getString(1);
            // Positions double as ids here, and the clicked view is null.
            drawer.onListItemClick(drawer.getListView(), null, i, i);
            // getNextStartedActivity takes the intent out of the queue, so each row is checked
            // only against what its own click started. A row that starts nothing yields null.
            Intent started = shadowOf(home).getNextStartedActivity();
            if (title.equals("Switch Theme")) {
                assertEquals(null, started);
                continue;
            }
            // The title is the failure message, so a drawer entry missing from the map names
            // itself.
            assertTrue(title, opens.containsKey(title));
            if (opens.get(title) == null) {
                assertEquals("market", started.getData().getScheme());
            } else {
                assertEquals(opens.get(title), started.getComponent().getClassName());
            }
        }

        // The panel holds a button for every other theme. A premium theme stays behind its check
        // (billing answers unpaid); the second, free theme applies, every screen is told to finish
        // and home starts again.
        findTaggedButton(drawer.getView(), 2).performClick();
        assertEquals("theme1", DefaultSettings.get().getString("THEME"));
        View button = findTaggedButton(drawer.getView(), 1);
        assertNotNull(button);
        button.performClick();
        // A second of main-looper time lets work posted by the click run before the stored theme
        // and style are read.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertEquals("theme2", DefaultSettings.get().getString("THEME"));
        assertEquals(R.style.Theme_P2L_Theme2, ThemeManager.getCurrentThemeStyle());
        boolean finishSent = false;
        // One broadcast with the finish action is enough; once found, |= keeps the flag true.
        for (Intent sent : shadowOf(home.getApplication()).getBroadcastIntents()) {
            finishSent |= "and.p2l.FINISH_ALL_ACTIVITIES_ACTIVITY_ACTION".equals(sent.getAction());
        }
        assertTrue(finishSent);
        // The restart of home is the next queued intent, because the row loop already took every
        // earlier one.
        assertEquals(HomeActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        // Rows are recycled between entries: the panel goes with the theme entry's row.
        int themePosition = 0;
        // The scan relies on a "Switch Theme" row existing. Without one, getItem would run past
        // the last position.
        while (!((Cursor) drawer.adapter.getItem(themePosition)).getString(1).equals("Switch Theme")) {
            themePosition++;
        }
        ListView list = drawer.getListView();
        // Built with no convertView, the theme row has two children: the row itself and its panel.
        ViewGroup row = (ViewGroup) drawer.adapter.getView(themePosition, null, list);
        assertEquals(2, row.getChildCount());
        // Recycling the theme row for position 0 must strip it back to one child. Recycling an
        // ordinary row into the theme position must add the panel.
        assertEquals(1, ((ViewGroup) drawer.adapter.getView(0, row, list)).getChildCount());
        ViewGroup otherRow = (ViewGroup) drawer.adapter.getView(1, null, list);
        assertEquals(2, ((ViewGroup) drawer.adapter.getView(themePosition, otherRow, list)).getChildCount());
    }

    /**
     * Depth-first search for the first view whose tag equals themeIndex and that contains a
     * theme_name child. Returns null if no view matches.
     */
    private static View findTaggedButton(View view, int themeIndex) {
        // Integer.valueOf boxes the index so equals matches a tag stored as an Integer. A tag of
        // any other type never matches.
        if (Integer.valueOf(themeIndex).equals(view.getTag()) && view.findViewById(R.id.theme_name) != null) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findTaggedButton(((ViewGroup) view).getChildAt(i), themeIndex);
                if (found != null) return found;
            }
        }
        return null;
    }
}
