package and.p2l.lib.ads;

import and.phone2location.R;
import and.p2l.lib.ads.actions.BannerAction;
import and.p2l.lib.ads.actions.DrawOverAppsAction;
import and.p2l.lib.app.ApplicationMain;
import and.p2l.lib.ui.UnlockPremiumActivity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.albevex.core.util.MarketLauncher;
import com.albevex.core.util.ShareHelper;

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

	/**
	 * Shows the current action in the activity's banner container and counts the show. The
	 * draw-over-apps action goes first while it is pending; otherwise the current action stays
	 * until it is exhausted, then the next one that is not. A tap runs the action, the close
	 * button dismisses it for good.
	 */
	public void show(final Activity activity) {
		final ViewGroup container = (ViewGroup) activity.findViewById(containerId);
		if (container == null) return;
		container.removeAllViews();

		BannerAction action = AdManager.current;
		if (AdManager.drawOverApps.shouldShow(activity) && !AdManager.drawOverApps.isExhausted()) {
			action = AdManager.drawOverApps;
		} else if (action == null || action.isExhausted()) {
			action = null;
			for (BannerAction ba : AdManager.actions) {
				if (!ba.isExhausted()) {
					action = ba;
					break;
				}
			}
		}
		AdManager.current = action;
		if (action == null) {
			container.setVisibility(View.GONE);
			return;
		}
		action.showCount++;

		activity.getLayoutInflater().inflate(layoutId, container, true);
		((ImageView) container.findViewById(R.id.banner_icon)).setImageResource(action.iconRes);
		((TextView) container.findViewById(R.id.banner_heading)).setText(action.headingRes);
		((TextView) container.findViewById(R.id.banner_desc)).setText(action.descRes);
		((TextView) container.findViewById(R.id.banner_taphere)).setText(action.tapHereRes);

		final BannerAction shown = action;
		container.findViewById(R.id.banner_body).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				shown.clickCount++;
				perform(activity, shown);
			}
		});
		container.findViewById(R.id.banner_dismiss).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				shown.dismissCount++;
				shown.dismiss();
				AdManager.current = null;
				container.setVisibility(View.GONE);
			}
		});
		container.setVisibility(View.VISIBLE);
	}

	private static void perform(Activity activity, BannerAction action) {
		if (action == AdManager.drawOverApps) {
			// The result comes back to BaseAppActivity.onActivityResult under this request code.
			activity.startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
					Uri.parse("package:" + activity.getPackageName())), DrawOverAppsAction.requestCode);
		} else if (action == AdManager.rateUs) {
			MarketLauncher.openMarket(activity, null);
		} else if (action == AdManager.shareApp) {
			ShareHelper.getInstance().share(activity, ApplicationMain.storeUrl);
		} else if (action == AdManager.upgradePremium) {
			activity.startActivity(new Intent(activity, UnlockPremiumActivity.class));
		}
	}

	private AdBanner() {

	}	
}
