/*
 * Screen that hosts an EntryListFragment's list controller in the shared BaseAppActivity template,
 * with lifecycle and menu handling otherwise unchanged.
 */
package and.p2l.lib.ui;

import android.os.Bundle;

import com.albevex.base.ui.ListFragmentDelegate;

public class BaseCallsActivity extends BaseAppActivity
{
    @Override
    protected final ListFragmentDelegate createListHelper() {
        return new EntryListFragment().listController;
    }

    @Override
    public void onPostCreate(final Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }
}
