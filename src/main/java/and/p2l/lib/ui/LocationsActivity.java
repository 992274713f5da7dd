/*
 * Activity that shows a LocationsFragment list through the base activity's list helper and adds
 * nothing to the inherited lifecycle.
 */
package and.p2l.lib.ui;

import android.os.Bundle;

import com.albevex.base.ui.ListFragmentDelegate;

public class LocationsActivity extends BaseAppActivity {

    @Override
    protected final ListFragmentDelegate createListHelper() {
	return new LocationsFragment().listController;
    }

    @Override public void onPostCreate (Bundle savedInstanceState)
    {
        super.onPostCreate(savedInstanceState);
    }

}
