package and.p2l.lib.ads.actions;

import and.phone2location.R;

import android.app.Activity;
import android.os.Build;
import android.provider.Settings;

public final class DrawOverAppsAction extends BannerAction {
	public static int requestCode = 5476;

	public DrawOverAppsAction() {
		super("draw_over_apps");
		iconRes = R.drawable.ks_slider_unlock_premium;
		headingRes = R.string.action_draw_over_apps_heading;
		descRes = R.string.action_draw_over_apps_desc;
		tapHereRes = R.string.action_draw_over_apps_taphere;
	}
	
	

	@Override
	public boolean isExhausted() {
		// Allows ten shows instead of the default three.
		return showCount >= 10;
	}



	@Override
	public boolean shouldShow(Activity host) {
		// Besides the base check (a stored dismissal hides it), it shows only on API 23+ while the
		// overlay permission is not granted.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && super.shouldShow(host)) {
			if (!Settings.canDrawOverlays(host)) {
				return true;
			}
		}
		return false;
	}	
}
