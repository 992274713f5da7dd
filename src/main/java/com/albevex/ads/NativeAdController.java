/*
 * One shared controller reached through getInstance.
 */
package com.albevex.ads;

/**
 * Native ads in the screens' native_ad_container. No ad network is present here, so no native ad
 * is ever loaded and release has nothing to free.
 */
public final class NativeAdController {
	private static final NativeAdController instance = new NativeAdController();

	public static NativeAdController getInstance() {
		return instance;
	}

	/**
	 * The body is empty, so calling it any number of times has no effect.
	 */
	public void release() {
	}
}
