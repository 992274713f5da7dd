/*
 * List activity that hosts a LocationContactsFragment with a search menu; text typed into the
 * search box becomes the fragment's filter, and is ignored until the list helper and its fragment
 * exist.
 */
package and.p2l.lib.ui;

import and.phone2location.R;

import android.os.Bundle;

import com.albevex.base.ui.ListFragmentDelegate;

public class LocationContactsActivity extends BaseAppActivity {

    @Override
    protected final ListFragmentDelegate createListHelper() {
        return new LocationContactsFragment().listController;
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    @Override
    public final int getMenuResId() {
        return R.menu.search;
    }

    @Override
    public final void onSearchQueryChanged(String query) {
        if (listHelper != null && listHelper.fragment != null) {
            ((LocationContactsFragment)listHelper.fragment).setFilter(query);
        }

    }
}
