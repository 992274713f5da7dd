package com.albevex.base.flags;

/**
 * Holder for a single int of flags; the mode bits are in ModeFlags.
 */
public final class StateHolder
{
	public static final class ModeFlags
	{
		public static final int MODE_ONE = 1;
		/**
		 * Each mode takes its own bit (CLOSE_DRAWER is 2), so modes can be OR-ed into one int.
		 */
		public static final int CLOSE_DRAWER = MODE_ONE << 1;

		private static final int MODES[] = new int[]
		{ MODE_ONE, CLOSE_DRAWER};

		protected ModeFlags()
		{
		}

	}

	public int value;

	public StateHolder(int flags)
	{
		this.value = flags;
	}

}
