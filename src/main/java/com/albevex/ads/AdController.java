package com.albevex.ads;

import com.albevex.core.CoreManager;

public final class AdController implements CoreManager.Listener {
	private static AdController instance;

	public CoreManager core;

	/* Constructors */
	public static AdController getInstance() {
		// Created on the first call; core stays null until a caller assigns it.
		if (instance == null) {
			instance = new AdController();
		}
		return instance;
	}
}
