package and.p2l.lib.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * LicenseRetryListener
 * 
 * Retries the license check or opens the market page of the app.
 *
 */
final class LicenseRetryListener implements DialogInterface.OnClickListener {

  /** the enclosing fragment. */
  final LicenseFragment fragment;
  
  /** retry is enabled. */
  final boolean retry;
  boolean retryModeMode;
  
  /** constructor.
   * @param bblockedLogsFragment host fragment
   * @param retryEnabled is retry mode enabled?
   */
  LicenseRetryListener(final LicenseFragment bblockedLogsFragment, final boolean retryEnabled) {
      this.fragment = bblockedLogsFragment;
      retry = retryEnabled;
      // retryModeMode starts as a copy of retry and decides what a click does.
      retryModeMode = retry;
  }

  @Override
  public final void onClick(final DialogInterface dialog, final int which) {
      // Retry runs the check again in the same fragment.
      if (retryModeMode) {
          // Retry the check
          fragment.startCheck();
      } else {// Buy button pressed
          // The market page is addressed by this app's package name.
          Intent marketIntent = new Intent(
                  Intent.ACTION_VIEW,
                  Uri.parse("http://market.android.com/details?id="
                          + fragment.getActivity().getPackageName()));
          fragment.startActivity(marketIntent);
      }
  }
}
