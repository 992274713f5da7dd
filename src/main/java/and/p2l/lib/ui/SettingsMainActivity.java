/*
 * Main settings screen: createListHelper wraps a new SettingsFragment in a ListFragmentDelegate
 * for BaseAppActivity.
 */
package and.p2l.lib.ui;

import com.albevex.base.ui.ListFragmentDelegate;

public class SettingsMainActivity extends BaseAppActivity {
  /** {@inheritDoc} */
  @Override
  protected final ListFragmentDelegate createListHelper() {
    final ListFragmentDelegate helper =
        new ListFragmentDelegate(new SettingsFragment());
    return helper;
  }
}
