/*
 * Single-pane activity that shows a SettingsListFragment; onPostCreate only defers to the base
 * class.
 */
package and.p2l.lib.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;

public class SettingsListActivity extends BaseSinglePaneActivity {

	@Override
	protected final Fragment createFragment() {
		return new SettingsListFragment();
	}
	
	@Override
	public void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
	}
	
}
