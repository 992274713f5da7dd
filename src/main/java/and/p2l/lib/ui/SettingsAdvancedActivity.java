/*
 * Advanced settings screen: createListHelper wraps a new AdvancedSettingsFragment in a
 * ListFragmentDelegate for BaseAppActivity.
 */
package and.p2l.lib.ui;

import com.albevex.base.ui.ListFragmentDelegate;

public class SettingsAdvancedActivity extends BaseAppActivity {
  /** {@inheritDoc} */
  @Override
  protected final ListFragmentDelegate createListHelper() {
    final ListFragmentDelegate helper =
            new ListFragmentDelegate(new AdvancedSettingsFragment());
    return helper;
  }
}
