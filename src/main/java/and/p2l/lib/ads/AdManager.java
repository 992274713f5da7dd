package and.p2l.lib.ads;

import and.p2l.lib.ads.actions.BannerAction;
import and.p2l.lib.ads.actions.DrawOverAppsAction;
import and.p2l.lib.ads.actions.RateUsAction;
import and.p2l.lib.ads.actions.ShareAppAction;
import and.p2l.lib.ads.actions.UpgradePremiumAction;

import android.app.Activity;

import java.util.ArrayList;

/**
 * Controls display of banner ad actions. The actions are created below and
 * added to the actions list when they should be shown.
 */
public final class AdManager {

	/**
	 * Holds only actions whose shouldShow returned true at load time; dismiss removes entries
	 * again through removeAction.
	 */
	public static ArrayList<BannerAction> actions = new ArrayList<>();

	public static BannerAction current = null;

	/** banner show count */
	public static int counter = 1;

	public static boolean disabled = false;
				
	public static DrawOverAppsAction drawOverApps = new DrawOverAppsAction();
	public static RateUsAction rateUs = new RateUsAction();
	public static UpgradePremiumAction upgradePremium = new UpgradePremiumAction();
	public static ShareAppAction shareApp = new ShareAppAction();

	public static void loadActions(Activity activity) {
		BannerAction[] all = { 
			drawOverApps, rateUs, upgradePremium, shareApp 			
		};
		// The array order sets the list order. Nothing checks for duplicates, and
		// AdBanner.initialize calls this only once.
		for (BannerAction ba : all) {
			if (ba.shouldShow(activity)) {
				actions.add(ba);
			}
		}
	}	

	/**
	 * Shows banner every 10th time.<br/>
	 * Always shows the draw-over-apps action while it is pending and not exhausted.
	 */
	public static boolean shouldShowBanner(Activity activity) {
		// always show Overlay Action
		if (drawOverApps.shouldShow(activity) && !drawOverApps.isExhausted()) {
			return true;
		} else if (current == drawOverApps) {
			// Clears the overlay action as current once it no longer qualifies, so the exhaustion
			// check below cannot keep it on screen.
			current = null;
		}

		// with at most one action left, skip once 'share' was clicked or exhausted
		if (actions.size() <= 1 && (shareApp.clickCount > 0 || shareApp.isExhausted())) {
			return false;
		}

		// keep showing the current action until it is exhausted
		if (current != null && !current.isExhausted()) {
			return true;
		}

		// banner disabled
		if (disabled) {
			return false;
		}

		//increment counter every time
		return ((counter++)%10 == 0);
	}	

	public static void removeAction(BannerAction action) {
		if (actions.contains(action)) {
			actions.remove(action);
		}
	}
}
