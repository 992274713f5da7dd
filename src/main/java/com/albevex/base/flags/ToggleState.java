/*
 * Holds one mutable on/off flag that callers read and write directly.
 */
package com.albevex.base.flags;

public final class ToggleState
{
	public boolean enabled;
}
