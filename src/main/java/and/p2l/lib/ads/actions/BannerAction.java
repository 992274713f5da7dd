package and.p2l.lib.ads.actions;

import and.p2l.lib.ads.AdManager;
import and.p2l.lib.utils.DefaultSettings;

import android.app.Activity;

public abstract class BannerAction {

	public int iconRes, headingRes, descRes, tapHereRes;

	public int dismissCount = 0;

	public int showCount = 0;

	public int clickCount = 0;

	public String key;

	public BannerAction(String key) {
		this.key = key;
	}

	/**
	 * Returns false if already dismissed.<br/>
	 * In case you want repeated ad actions override this method and dismiss conditionally.
	 */
	public boolean shouldShow(Activity host) {
		// Dismissal is stored under prefKey(), so a dismissed action stays hidden after a restart.
		return !DefaultSettings.getInstance().getBoolean(prefKey());
	}

	/**
	 * Whether the action has been shown often enough; override for a
	 * custom show count.
	 */
	public boolean isExhausted() {
		// Three shows by default; showCount is held only in memory.
		return showCount >= 3;
	}

	/**
	 * Permanently delete banner action
	 */
	public final void dismiss() {
		// The flag is written before removal, so later shouldShow calls also return false.
		DefaultSettings.getInstance().putBoolean(prefKey(), true);
		AdManager.removeAction(this);
	}

	private String prefKey() {
		return "banner_action_" + key;
	}
}
