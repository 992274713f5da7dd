/*
 * Adds remote-config defaults for the in-app purchase price and the new-ads flag.
 */
package and.p2l.lib.app;

import com.albevex.core.util.RemoteConfig;

import java.util.Map;

public final class AppConfig extends RemoteConfig {
	/**
	 * Initialize defaults
	 */
	@Override
	public final Map<String, Object> getDefaults() {
		Map<String, Object> params = super.getDefaults();
		params.put("priceInAppPurchase","1.99");
		params.put("showNewAds","false");
		return params;
	}

	public static boolean shouldShowNewAds(){
		// True only for the exact string "true"; the default value is "false".
		return AppConfig.getInstance().getString("showNewAds").equals("true");
	}
}
