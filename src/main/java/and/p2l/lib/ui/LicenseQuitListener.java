package and.p2l.lib.ui;

import android.content.DialogInterface;

/**
 * LicenseQuitListener
 * 
 * Finishes the activity when the quit button is pressed.
 *
 */
final class LicenseQuitListener implements DialogInterface.OnClickListener {

  /** the enclosing fragment. */
  final LicenseFragment fragment;
  
  /** constructor.
   * @param bblockedLogsFragment host fragment
   */
   LicenseQuitListener(final LicenseFragment bblockedLogsFragment) {
      this.fragment = bblockedLogsFragment;
   }

   @Override
   public final void onClick(final DialogInterface dialog, final int which) {
       // Finishes the host activity, so the fragment must still be attached.
       fragment.getActivity().finish();
   }
}
