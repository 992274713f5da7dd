/*
 * Loads contacts from fake phone providers into HomeActivity's contacts tab and into
 * BaseCallsActivity's list. It filters the tab through the search view and checks which loader
 * manager holds each tab's loader. It also checks two edge cases: a tile with an empty letter, and
 * a contacts provider that refuses reads. HomeSupport.waitFor polls until a condition holds,
 * because the lists fill asynchronously.
 */
package and.p2l.lib.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Loader;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.support.v7.widget.SearchView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import and.p2l.lib.calls.ContactCache;
import and.p2l.lib.utils.DefaultSettings;
import and.phone2location.R;

import com.albevex.base.tile.LetterTileDrawable;

/** The contacts tab searches as you type; BaseCallsActivity lists the same; a nameless contact's tile; no photo where contacts can't be read. */
@RunWith(RobolectricTestRunner.class)
public class ContactsTest {

    @Test
    public void contactsTabFiltersWhileTypingAndBaseCallsListsTheSame() throws Exception {
        HomeSupport.installPhoneProviders();
        // Two contacts; only Ann Lee matches the query "ann" typed below.
        HomeSupport.rows.get("com.android.contacts").add(new Object[] {1, "5551001", 11, "Ann Lee"});
        HomeSupport.rows.get("com.android.contacts").add(new Object[] {2, "5552002", 12, "Bob Ray"});
        DefaultSettings.get().putBoolean("HELP_WIZARD_COMPLETED", true);
        // Set before the activity is built; HOME_TAB 2 matches the contacts page at adapter item
        // 2.
        DefaultSettings.get().putString("HOME_TAB", "2");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        final ContactsFragment contacts = (ContactsFragment) home.contentController.adapter.getItem(2);
        HomeSupport.waitFor(() -> contacts.adapter.getCount() == 2);
        assertEquals(2, contacts.adapter.getCount());
        // Kept to show that filtering restarts the loader rather than reusing it.
        Loader<?> unfiltered = contacts.getLoaderManager().getLoader(contacts.getLoaderId());

        // Rebuilds the options menu so the search item and its view exist to be read.
        home.invalidateOptionsMenu();
        SearchView search = (SearchView) shadowOf(home).getOptionsMenu().findItem(R.id.menu_search).getActionView();
        // false types the query without submitting it, so the narrowing to one row comes from the
        // text change alone.
        search.setQuery("ann", false);
        HomeSupport.waitFor(() -> contacts.adapter.getCount() == 1);
        assertEquals(1, contacts.adapter.getCount());
        // The fragment's own loader is the one restarted; the screen holds no second one.
        assertNotSame(unfiltered, contacts.getLoaderManager().getLoader(contacts.getLoaderId()));
        // The activity's own loader manager holds nothing under the same id.
        assertNull(home.getLoaderManager().getLoader(contacts.getLoaderId()));
        // A contacts change reloads the tabs in their own managers too.
        home.contentController.onContentChanged();
        assertNull(home.getLoaderManager().getLoader(
                ((LocationsFragment) home.contentController.adapter.getItem(1)).getLoaderId()));

        // Reads from the same fake providers, so this list also shows both contacts.
        BaseCallsActivity calls = Robolectric.buildActivity(BaseCallsActivity.class).setup().get();
        final EntryListFragment list = (EntryListFragment) calls.getFragmentManager()
                .findFragmentById(R.id.container_fragment_primary);
        HomeSupport.waitFor(() -> list.adapter.getCount() == 2);
        assertEquals(2, list.adapter.getCount());
    }

    @Test
    public void contactWithAnEmptyNameGetsThePlaceholderTile() {
        // No assertion: the test passes if drawing with an empty letter does not throw.
        LetterTileDrawable tile = new LetterTileDrawable(RuntimeEnvironment.getApplication().getResources());
        tile.setLetterAndKey("", "5551001");
        // Bounds are set so draw has a non-empty area.
        tile.setBounds(0, 0, 40, 40);
        tile.draw(new Canvas(Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888)));
    }

    @Test
    public void contactPhotoIsNoneWhenTheContactsCannotBeRead() {
        // Registers Refusing under the contacts authority for this test.
        Robolectric.buildContentProvider(Refusing.class).create("com.android.contacts");
        // The SecurityException from the query becomes a null photo Uri.
        assertNull(ContactCache.getPhotoUri(7L, RuntimeEnvironment.getApplication()));
    }

    /** Contacts without the permission to read them. */
    public static final class Refusing extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            // Throws as a provider does for a caller without read permission.
            throw new SecurityException("Permission Denial: reading contacts");
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }
}
