/*
 * Defines the share-app banner action: key "share_app" with its icon and text resources, keeping
 * the base show and exhaustion rules.
 */
package and.p2l.lib.ads.actions;

import and.phone2location.R;

public final class ShareAppAction extends BannerAction {

	public ShareAppAction() {
		super("share_app");		
		iconRes = R.drawable.ks_slider_share;
		headingRes = R.string.action_share_app_heading;
		descRes = R.string.action_share_app_desc;
		tapHereRes = R.string.action_share_app_taphere;
	}
	

}
