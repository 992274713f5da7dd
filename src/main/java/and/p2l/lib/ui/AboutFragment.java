/*
 * Builds the about screen: onCreateView inflates the about layout and writes the app's version
 * name into its version label, using the version string resource as the format pattern, while
 * onCreate only defers to the base class.
 */
package and.p2l.lib.ui;

import and.phone2location.R;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.albevex.base.ui.CursorListFragment;
import com.albevex.core.util.AppInfo2;

/**
 * AboutFragment
 * 
 */
public final class AboutFragment extends CursorListFragment {

  /** {@inheritDoc} */
  @Override
  public final void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  /** {@inheritDoc} */
  @Override
  public final View onCreateView(final LayoutInflater inflater,
      final ViewGroup container, final Bundle savedInstanceState) {
    ViewGroup result =
         (ViewGroup) inflater.inflate(R.layout.fragment_about, null);
    String versionName = AppInfo2.getVersionName(getActivity());
    final Resources res = getActivity().getResources();
    // The version resource acts as a format pattern and needs a placeholder that takes one string,
    // which receives the version name.
    String versionText = String.format(
        res.getString(R.string.version), versionName);

    ((TextView) result.findViewById(R.id.about_version)).
      setText(versionText);

    return result;
  }

}
