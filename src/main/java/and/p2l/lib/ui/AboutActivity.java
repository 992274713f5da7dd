/*
 * Screen that hosts an AboutFragment's list controller inside the shared BaseAppActivity layout
 * and adds nothing else to its lifecycle.
 */
package and.p2l.lib.ui;

import android.os.Bundle;

import com.albevex.base.ui.ListFragmentDelegate;

public class AboutActivity extends BaseAppActivity
{
    @Override
    protected final ListFragmentDelegate createListHelper()
    {
        return new AboutFragment().listController;
    }

    @Override
    public void onPostCreate(final Bundle savedInstanceState)
    {
        super.onPostCreate(savedInstanceState);
    }
}
