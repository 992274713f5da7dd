package com.albevex.ads;

import com.albevex.ads.settings.AdSettings;
import com.albevex.ads.settings.AdStub;

import org.greenrobot.eventbus.EventBus;

/**
 * Checks the purchase state when created (home start, purchases changed). A purchase made while
 * the app runs is announced once: AdSettings with enabled set (the upgrade banner goes) and AdStub
 * (home restarts).
 */
public final class AdHelper {
	private static boolean premium = PremiumManager.isPremiumUnlocked();

	public AdHelper() {
		if (!premium && PremiumManager.isPremiumUnlocked()) {
			premium = true;
			final AdSettings settings = new AdSettings();
			settings.enabled = true;
			EventBus.getDefault().post(settings);
			EventBus.getDefault().post(new AdStub());
		}
	}
}
