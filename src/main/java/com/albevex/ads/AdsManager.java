/*
 * Answers whether ads apply by asking PremiumManager for its unlock state. isPremium is static, so
 * callers do not need the instance.
 */
package com.albevex.ads;

/**
 * Ad state of the app: a premium user gets no ads.
 */
public final class AdsManager {
	private static final AdsManager instance = new AdsManager();

	public static AdsManager getInstance() {
		return instance;
	}

	public static boolean isPremium() {
		return PremiumManager.isPremiumUnlocked();
	}
}
