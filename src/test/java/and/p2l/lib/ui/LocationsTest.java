/*
 * Saves three numbers with names and resolved places, then walks down the location screens from
 * country to one country to the contacts of one place. Each level is a new activity built from the
 * intent that a list click on the level above started. open() waits until the primary
 * HeaderListFragment's adapter has rows. Data is written through ContactCache and PhoneDetailDao
 * into the app's content resolver before any screen is built, so the first load already sees all
 * three numbers.
 */
package and.p2l.lib.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;

import com.albevex.base.ui.HeaderListFragment;
import com.albevex.libs.resolvenumbers.ResolvedNumber;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import and.p2l.lib.calls.ContactCache;
import and.p2l.lib.provider.PhoneDetailDao;
import and.phone2location.R;

/** Locations grouped by country, a drill-down, then the contacts of one place. */
@RunWith(RobolectricTestRunner.class)
public class LocationsTest {

    private static void saveContact(String number, String name, String country, String state, String city) {
        ContactCache.putContactName(number, name);
        ResolvedNumber resolved = new ResolvedNumber();
        resolved.number = number;
        resolved.country = country;
        resolved.state = state;
        // The city is stored as both district and city, so each place's name is the same at both
        // levels.
        resolved.district = city;
        resolved.city = city;
        PhoneDetailDao.getInstance().savePhoneDetail(RuntimeEnvironment.getApplication().getContentResolver(), resolved);
    }

    private static HeaderListFragment open(Activity screen) throws Exception {
        final HeaderListFragment list = (HeaderListFragment) screen.getFragmentManager()
                .findFragmentById(R.id.container_fragment_primary);
        // Loading runs off the main thread. waitFor returns even on timeout, so an empty list
        // fails the count checks instead of hanging.
        HomeSupport.waitFor(() -> list.adapter.getCount() > 0);
        return list;
    }

    @Test
    public void countriesDrillDownToTheContactsOfOnePlace() throws Exception {
        HomeSupport.installPhoneProviders();
        saveContact("5551001", "Ann", "India", "Maharashtra", "Mumbai");
        saveContact("5551002", "Bea", "India", "Maharashtra", "Pune");
        saveContact("5552001", "Cy", "USA", "California", "San Jose");

        LocationsActivity top = Robolectric.buildActivity(LocationsActivity.class).setup().get();
        HeaderListFragment countries = open(top);
        assertEquals(4, countries.adapter.getCount());
        // Section text carries the number of contacts per country: 2 for India with Ann and Bea, 1
        // for USA with Cy.
        assertTrue(((HeaderListFragment.HeaderAwareAdapter) countries.adapter).extractSectionText((Cursor) countries.adapter.getItem(0)).contains("India  ( 2 )"));
        assertTrue(((HeaderListFragment.HeaderAwareAdapter) countries.adapter).extractSectionText((Cursor) countries.adapter.getItem(2)).contains("USA  ( 1 )"));

        // Clicking position 1 starts another LocationsActivity for the next level, which is then
        // built from that very intent.
        countries.onListItemClick(countries.getListView(), null, 1, 1);
        Intent stateIntent = shadowOf(top).getNextStartedActivity();
        assertEquals(LocationsActivity.class.getName(), stateIntent.getComponent().getClassName());
        LocationsActivity state = Robolectric.buildActivity(LocationsActivity.class, stateIntent).setup().get();
        HeaderListFragment districts = open(state);
        assertEquals(2, districts.adapter.getCount());

        // Position 0 of that level leads to the contacts of Mumbai, where only Ann was saved,
        // hence one row.
        districts.onListItemClick(districts.getListView(), null, 0, 0);
        Intent placeIntent = shadowOf(state).getNextStartedActivity();
        assertEquals(LocationContactsActivity.class.getName(), placeIntent.getComponent().getClassName());
        LocationContactsActivity place = Robolectric.buildActivity(LocationContactsActivity.class, placeIntent).setup().get();
        HeaderListFragment contacts = open(place);
        assertEquals(1, contacts.adapter.getCount());
        assertTrue(place.getSupportActionBar().getTitle().toString().contains("Mumbai"));
    }
}
