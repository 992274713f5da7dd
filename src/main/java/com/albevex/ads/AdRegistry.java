/*
 * Keeps one AdRegistry, created when the class loads and returned by getInstance, next to static
 * preload and release entry points.
 */
package com.albevex.ads;

public final class AdRegistry {
	// Modules instances
	private static final AdRegistry instance;

	static {
		instance = new AdRegistry();
	}

	public static AdRegistry getInstance() {
		return instance;
	}

	/* Logic & Actions */
	public static void preload() {

	}

	public static void release() {

	}
}
