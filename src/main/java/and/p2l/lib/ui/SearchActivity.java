/*
 * Search screen whose list comes from a new NumberSearchFragment; createListHelper returns that
 * fragment's listController to BaseAppActivity.
 */
package and.p2l.lib.ui;

import android.os.Bundle;

import com.albevex.base.ui.ListFragmentDelegate;

public class SearchActivity extends BaseAppActivity {

  /** {@inheritDoc} */
  @Override
  protected final ListFragmentDelegate createListHelper() {
    NumberSearchFragment fragment = new NumberSearchFragment();
    return fragment.listController;
  }


  @Override
  public void onPostCreate(final Bundle savedInstanceState) {
    super.onPostCreate(savedInstanceState);
  }
}
