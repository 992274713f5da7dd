/*
 * Screen that shows a HelpFragment's list in the shared template; its constructor clears
 * showHelpWizard, so the base class skips the banner and native-ad step here.
 */
package and.p2l.lib.ui;

import android.os.Bundle;

import com.albevex.base.ui.ListFragmentDelegate;

import and.p2l.lib.ui.pages.HelpFragment;

public class HelpActivity extends BaseAppActivity {
	public HelpActivity() {
	    this.showHelpWizard = false;
        this.adsEnabled = false;
	}

	@Override
	protected final ListFragmentDelegate createListHelper() {
		return new HelpFragment().listController;
	}

	@Override
	public void onPostCreate(final Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
	}

}
