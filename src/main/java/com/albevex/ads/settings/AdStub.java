/*
 * Declares a final class whose only member is a public no-argument constructor.
 */
package com.albevex.ads.settings;

public final class AdStub {

	public AdStub() {
		super();
	}

}
