/*
 * Holds ad settings: a static ad unit id that starts as null, and an ad type on the single
 * instance created when the class loads, which defaults to INTERSTITIAL.
 */
package com.albevex.ads;

import android.support.annotation.IntDef;

public final class AdConfig {
	public static String adUnitId = null;

	private static final AdConfig instance;

	public
	@AdType
	int adType = AdType.INTERSTITIAL;

	static {
		instance = new AdConfig();
	}

	public static AdConfig getInstance() {
		return instance;
	}

	public
	@IntDef({
			AdType.BANNER,
			AdType.INTERSTITIAL,
			AdType.REWARDED,
	})
	@interface AdType {
		int BANNER = 1;
		int INTERSTITIAL = 2;
		int REWARDED = 3;
	}

}
