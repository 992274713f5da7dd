package com.albevex.ads;

import com.albevex.core.CoreManager;

public final class AdController implements CoreManager.Listener {
	private static AdController instance;

	public CoreManager core;

	public final AdProvider adProvider = new AdProvider();
	public final InterstitialAd interstitialAd = new InterstitialAd();

	/* Constructors */
	public static AdController getInstance() {
		// Created on the first call; core stays null until a caller assigns it.
		if (instance == null) {
			instance = new AdController();
		}
		return instance;
	}

	public static void showAd() {
		getInstance().interstitialAd.show();
	}

	/** The ad network. None is present here: initialize loads nothing. */
	public static final class AdProvider {
		public void initialize() {
		}
	}

	/** A full-screen ad. With no ad network no ad is ever loaded, so show shows nothing. */
	public static final class InterstitialAd {
		public void show() {
		}
	}
}
