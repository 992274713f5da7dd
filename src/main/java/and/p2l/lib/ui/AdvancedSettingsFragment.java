/*
 * Reuses the parent settings fragment's whole setup, but overrides the XML hook its onCreate
 * loads, so the advanced settings resource is shown.
 */
package and.p2l.lib.ui;

import and.phone2location.R;

import android.os.Bundle;

/**
 * Displays advanced application settings. 
 */
public final class AdvancedSettingsFragment extends SettingsFragment {

	@Override
	public int getPreferencesXml() {
		return R.xml.settings_advanced;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
