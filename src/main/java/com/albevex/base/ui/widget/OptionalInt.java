package com.albevex.base.ui.widget;

/** An int value together with a flag telling whether it has been set */
public final class OptionalInt {

	/**
	 * Meaningful only when present is true. It is 0 otherwise.
	 */
	public int value;
	public boolean present;

	public OptionalInt() {
		present = false;
	}

	public OptionalInt(int value) {
		present = true;
		this.value = value;
	}
}
