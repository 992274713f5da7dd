/*
 * Defines the rate-us banner action: key "rate_us" with its icon and text resources, keeping the
 * base show and exhaustion rules.
 */
package and.p2l.lib.ads.actions;

import and.phone2location.R;

public final class RateUsAction extends BannerAction {

	public RateUsAction() {
		super("rate_us");
		iconRes = R.drawable.ks_slider_rate;
		headingRes = R.string.action_rate_us_heading;
		descRes = R.string.action_rate_us_desc;
		tapHereRes = R.string.action_rate_us_taphere;
	}

}
