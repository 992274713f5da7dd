package and.p2l.lib.ui;

import and.phone2location.R;
import and.p2l.lib.app.ApplicationMain;
import and.p2l.lib.app.ServiceExecutePendingTasks;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.albevex.ads.LicenseManager;
import com.albevex.base.ui.CursorListFragment;
import com.albevex.core.util.ServiceLauncher;

/**
 * Runs a license check when shown and on each button press. Results arrive through LicenseHandler.
 */
public final class LicenseFragment extends CursorListFragment {

	private LicenseHandler handler;
	private Button checkButton;
	private TextView statusText;
	private View rootView;

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, final Bundle savedInstanceState) {

		rootView = (ViewGroup) inflater.inflate(R.layout.fragment_lic, null);

		statusText = (TextView) rootView.findViewById(R.id.status_text);
		checkButton = (Button) rootView.findViewById(R.id.check_license_button);
		checkButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startCheck();
			}
		});

		// The handler is registered before the first check so that its result reaches this
		// fragment.
		handler = new LicenseHandler();
		LicenseManager.getInstance().init(handler, ApplicationMain.appContext);
		startCheck();

		return rootView;
	}

	/**
	 * Start the check in progress and update the UI.
	 */
	final void startCheck() {
		// Disabled while a check runs; resetLoading or the unlicensed dialog enables it again.
		checkButton.setEnabled(false);
		getActivity().setProgressBarIndeterminateVisibility(true);
		statusText.setText(R.string.checking_license);
		LicenseManager.getInstance().checkLicense();
	}

	/**
	 * Re-enable the button and hide the indeterminate progress indicator.
	 */
	private void resetLoading() {
		getActivity().setProgressBarIndeterminateVisibility(false);
		checkButton.setEnabled(true);
	}

	/**
	 * Show dialogs for non-error cases. An unlicensed result either gives the
	 * user the option to retry the license check or to go to market to buy the
	 * application.
	 */
	private void showUnlicensedDialog(boolean isRetry) {
		getActivity().setProgressBarIndeterminateVisibility(false);
		boolean retry = isRetry == true;

		new AlertDialog.Builder(getActivity())
				.setTitle(R.string.unlicensed_dialog_title)
				.setMessage(
						retry ? R.string.unlicensed_dialog_retry_body
								: R.string.unlicensed_dialog_body)
				.setPositiveButton(retry ? R.string.retry_button
						: R.string.buy_button,
						new LicenseRetryListener(this, retry))
				.setNegativeButton(R.string.quit_button,
						new LicenseQuitListener(this)).show();

		// Enable button until it gets clicked
		checkButton.setEnabled(true);
	}

	/**
	 * Receives the results of the license check.
	 */
	protected final class LicenseHandler extends Handler {

		@Override
		public final void handleMessage(final Message message) {
			// what 1 means allowed, 2 denied and 3 error, and arg1 carries the result code. Other
			// values are ignored.
			switch (message.what) {
			case 1:
				onLicenseAllowed();
				break;

			case 2:
				onLicenseDenied(message.arg1);
				break;

			case 3:
				onLicenseError(message.arg1);
				break;
			}
		}
	}

	public final void onLicenseAllowed() {
		// Don't update UI if Activity is finishing.
		if (getActivity() != null && !getActivity().isFinishing()) {
			String displayResult = getString(R.string.allow);
			resetLoading();

			int licenseState = LicenseManager.getInstance().licenseState;
			// Even an allowed result shows the retry dialog unless the license state is 2.
			if (licenseState != 2) {
				showUnlicensedDialog(true);
			} else {
				// Starts the pending-task service with skipCheckLastSyncTime false, then shows
				// container 1. The cast needs a HomeActivity host.
				ServiceLauncher.startServiceWithExtras(
						ApplicationMain.appContext, ServiceExecutePendingTasks.class,
						"skipCheckLastSyncTime", Boolean.valueOf(false));
				((HomeActivity) getActivity())
						.showContainer(1);
				LicenseManager.getInstance().applyLicenseConfig();
			}
		}
	}

	public final void onLicenseDenied(final int result) {
		// Don't update UI if Activity is finishing.
		if (getActivity() != null && !getActivity().isFinishing()) {
			String displayResult = getString(R.string.dont_allow);
			resetLoading();

			// A denial whose code equals the version code offers a retry; any other denial offers
			// to buy.
			if (result == LicenseManager.getVersionCode()) {
				showUnlicensedDialog(true);
			} else {
				showUnlicensedDialog(false);
			}
		}
	}

	public final void onLicenseError(final int result) {
		// Don't update UI if Activity is finishing.
		if (getActivity() != null && !getActivity().isFinishing()) {
			String displayResult = String.format(
					getString(R.string.application_error), result);
			resetLoading();
			// Errors always offer a retry.
			showUnlicensedDialog(true);
		}
	}

	/**
	 * Releases the license checker when the fragment is destroyed.
	 */
	@Override
	public final void onDestroy() {
		super.onDestroy();
		// The checker is released after super.onDestroy.
		LicenseManager.getInstance().releaseChecker();
	}

}
