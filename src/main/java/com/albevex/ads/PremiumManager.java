/*
 * Keeps premium state in a static field shared by every caller; the trial length is a fixed number
 * of days.
 */
package com.albevex.ads;

/**
 * Premium (in-app purchase) state. Billing is a stand-in here and answers unpaid; only a test may
 * set unlocked.
 */
public final class PremiumManager {
	private static final PremiumManager instance = new PremiumManager();

	/**
	 * Package-private, so only code in com.albevex.ads can change it.
	 */
	static boolean unlocked = false;

	public static PremiumManager getInstance() {
		return instance;
	}

	public static boolean isPremiumUnlocked() {
		return unlocked;
	}

	/** Days a premium theme can be tried. */
	public static int getTrialPeriod() {
		return 15;
	}
}
