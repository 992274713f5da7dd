/*
 * Premium unlock screen with no list fragment; its public static unlocked flag starts false.
 */
package and.p2l.lib.ui;

import com.albevex.base.ui.ListFragmentDelegate;

public class UnlockPremiumActivity extends BaseAppActivity {

	public static boolean unlocked = false;

	/** {@inheritDoc} */
	@Override
	protected final ListFragmentDelegate createListHelper() {
		// no list fragment
		return null;
	}

}
