package and.p2l.lib.ads;

import and.phone2location.R;

import android.app.Activity;

/**
 * Wrapper class, which sets the banner container and layout once and loads the
 * ad actions through {@link AdManager AdManager}.<br/>
 */
public final class AdBanner {

	private static final AdBanner INSTANCE = new AdBanner();
	private int containerId = -1, layoutId = -1;

	public static AdBanner getInstance() {
		return INSTANCE;
	}
	
	public void initialize(Activity activity) {
		// Runs once per process: once both ids are set, later calls neither reset them nor load
		// the actions again.
		if ( containerId == -1 || layoutId == -1) {
			containerId = R.id.viewpager_banner_container;
			layoutId = R.layout.banner_ad_actions;
			AdManager.loadActions(activity);
		}
	}

	private AdBanner() {

	}	
}
