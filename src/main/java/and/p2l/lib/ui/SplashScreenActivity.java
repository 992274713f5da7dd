/*
 * Full-screen splash screen that turns off ads and the help wizard in its constructor and
 * initializes the ad provider in onCreate. After splashDelayMs it opens the next screen and
 * finishes. Below Android M the next screen is HomeActivity or HelpActivity, chosen by the
 * help-wizard-completed setting; on M and later it is PermissionsP2LActivity, which makes the same
 * choice afterwards. onDestroy removes the pending runnable.
 */
package and.p2l.lib.ui;

import and.phone2location.R;
import and.p2l.lib.ui.helper.ThemeManager;
import and.p2l.lib.utils.DefaultSettings;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;

import com.albevex.ads.AdController;
import com.albevex.base.ui.ListFragmentDelegate;

public class SplashScreenActivity extends BaseAppActivity {


	public SplashScreenActivity() {
		// Set in the constructor so both flags are in place before any lifecycle method runs.
		showHelpWizard = false;
		adsEnabled = false;
	}

	/**
	 * The delay is in milliseconds, so 1000 keeps the splash up for one second.
	 */
	private static  int splashDelayMs = 1000;

	/** Runs the delayed start of the next activity; emptied when the splash is destroyed. */
	private final Handler handler = new Handler();


	/** {@inheritDoc} */
	@Override
	protected final int getThemeRes() {
		ThemeManager.getInstance();
		int themeStyleResId = ThemeManager.getCurrentThemeStyle();
		// Standard theme styles map to the light full-screen theme and all others to the dark one;
		// Theme_P2L_Theme3 then overrides both with the Tosca variant.
		int result = ThemeManager.isStandardStyle(themeStyleResId) ? R.style.Theme_AppCompat_Light_NoActionBar_FullScreen
				: R.style.Theme_AppCompat_Dark_NoActionBar_FullScreen;

		if (themeStyleResId == R.style.Theme_P2L_Theme3)
			result = R.style.Theme_AppCompat_Tosca_NoActionBar_FullScreen;

		return result;
	}


	/** {@inheritDoc} */
	@Override
	protected final void applyTheme() {
		super.applyTheme();
	}

	/** {@inheritDoc} */
	@Override
	protected final ListFragmentDelegate createListHelper() {
		// no list fragment
		return null;
	}

	/** {@inheritDoc} */
	@Override
	protected final int getLayoutResId() {
		return R.layout.activity_splash;
	}


	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AdController.getInstance().adProvider.initialize();

		handler.postDelayed(new Runnable() {
			@Override
			public void run() {

				Class<?> activity;
				// The SDK level alone picks the route; the completed flag is read only below M.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
					boolean completed = DefaultSettings.get().getBoolean(
							"HELP_WIZARD_COMPLETED");
					activity = completed ? HomeActivity.class : HelpActivity.class;
				} else { // Marshmallow+
					activity = PermissionsP2LActivity.class;
				}

				Intent mainIntent = new Intent(SplashScreenActivity.this, activity);
				SplashScreenActivity.this.startActivity(mainIntent);
				// finish removes the splash, so Back from the next screen does not return to it.
				SplashScreenActivity.this.finish();
			}
		}, splashDelayMs);
	}

	@Override
	public void onDestroy() {
		// Left before the delay ended (Back): the next activity is not started.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

}
