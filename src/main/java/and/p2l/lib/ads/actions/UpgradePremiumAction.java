/*
 * Defines the upgrade-premium banner action, which listens on the default EventBus for AdSettings
 * and dismisses itself for good once an enabled one arrives.
 */
package and.p2l.lib.ads.actions;

import and.phone2location.R;

import android.app.Activity;

import com.albevex.ads.AdsManager;
import com.albevex.ads.settings.AdSettings;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public final class UpgradePremiumAction extends BannerAction {

	public UpgradePremiumAction() {
		
		super("upgrade_premium");
		iconRes = R.drawable.ks_slider_unlock_premium;
		
		headingRes = R.string.action_upgrade_premium_heading;
		descRes = R.string.action_upgrade_premium_desc;
		tapHereRes = R.string.action_upgrade_premium_taphere;		
		// Registration happens in the constructor and is undone only after an enabled AdSettings
		// event, so the instance stays subscribed until then.
		EventBus.getDefault().register(this);
		
	}
	
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(AdSettings s) {
		// dismiss stores the dismissal and removes this action from AdManager.actions;
		// unregistering afterwards makes later AdSettings events no-ops.
		if (s.enabled) {
			//remove this action from admanager
			dismiss();
			EventBus.getDefault().unregister(this);
		}
	}
	
	@Override
	public boolean shouldShow(Activity host) {
		// Offered only to users who have not bought premium, and hidden once dismissed.
		AdsManager.getInstance();
		return !AdsManager.isPremium() && super.shouldShow(host);
	}
}
