/*
 * Checks and stores a per-device license mode by shifting the characters of the device id with a
 * table chosen per mode. The shifted key is kept in DefaultSettings under "DEVICE_ID". resolveMode
 * runs once while the singleton is built: it decodes the stored key with each mode's table in turn
 * and returns the first mode whose result equals the device id. saveLicense writes the encoded id,
 * an optional encoded trial value and the encoded save time.
 */
package and.p2l.lib.utils;

import com.albevex.core.util.AppConfig;

public final class LicenseManager {

	// Shift keys per mode (placeholders, 63 entries each)
	private static final int[] licensedShifts = new int[63];

	private static final int[] trialShifts = new int[63];

	private static final int[] defaultShifts = new int[63];

	private static final LicenseManager INSTANCE = new LicenseManager();

	public static LicenseManager getInstance() {

		return INSTANCE;
	}

	// Initialized in declaration order: checkedAt ends up 0 after resolveMode()
	private String deviceId = AppConfig.getInstance().getDeviceId();
	/**
	 * mode is computed from deviceId, so it must stay declared after deviceId. If the two were
	 * swapped, resolveMode would see a null id and always return 1.
	 */
	private int mode = resolveMode();
	private long checkedAt = 0;

	private LicenseManager() {
	}

	// Modes: 1 = not licensed, 2 = licensed, 3 = trial, 4 = other
	private int resolveMode() {

		final String encodedKey =
				DefaultSettings.getInstance().getString("DEVICE_ID");
		if (encodedKey.equals("") || (deviceId == null)) {
			return 1;
		}

		// A device id made only of '0' characters maps to mode 4 without any decoding.
		boolean isEmpty = true;
		for (int i = 0, len = deviceId.length(); i < len; i++) {
			if (deviceId.charAt(i) != '0') {
				isEmpty = false;
				break;
			}
		}

		if (isEmpty) {
			return 4;
		}

		final int[] modes = { 2, 3, 4 };

		for (int mode : modes) {

			final StringBuilder sb = new StringBuilder();
			for (int i = 0, len = encodedKey.length(); i < len; i++) {

				char ch = encodedKey.charAt(i);
				// '0' characters are never shifted in either direction. Each position i indexes a
				// 63-entry table, so a value longer than 63 characters throws
				// ArrayIndexOutOfBoundsException.
				if (isNonZero(ch)) {
					if (mode == 2) {
						// Decoding subtracts the same per-position shift that encode adds for the
						// same mode, applied to every stored character that is not '0'.
						ch -= licensedShifts[i];
					} else if (mode == 3) {
						ch -= trialShifts[i];
					} else {
						ch -= defaultShifts[i];
					}
				}

				sb.append(ch);
			}

			final String decodedKey = sb.toString();
			if (decodedKey.equals(deviceId)) {
				return mode;
			}
		}

		checkedAt = System.currentTimeMillis() / 1000;

		return 1;
	}

	/**
	 * The in-memory mode changes immediately. trialValue must not be null, and an empty one leaves
	 * any stored "TVT" value unchanged. "LLC" receives the save time in seconds, encoded with the
	 * same mode.
	 */
	public final void saveLicense(int newMode, String trialValue) {

	    mode = newMode;

		final String encodedKey = encode(deviceId, newMode);
		DefaultSettings.getInstance().putString("DEVICE_ID", encodedKey);

		if (!trialValue.equals("")) {
			final String encodedTrial = encode(trialValue, newMode);
			DefaultSettings.getInstance().putString("TVT", encodedTrial);
		}

		final long time = System.currentTimeMillis() / 1000;
		final String encodedValue = encode(new Long(time).toString(), newMode);
		DefaultSettings.getInstance().putString("LLC", encodedValue);
	}

	private static String encode(String value, int mode) {

		final StringBuilder sb = new StringBuilder();
		for (int i = 0, len = value.length(); i < len; i++) {
			char ch = value.charAt(i);
			if (isNonZero(ch)) {
				if (mode == 2) {
					ch += licensedShifts[i];
				} else if (mode == 3) {
					ch += trialShifts[i];
				} else {
					ch += defaultShifts[i];
				}
			}

			sb.append(ch);
		}

		return sb.toString();
	}

	private static boolean isNonZero(char ch) {
		return (ch != '0');
	}

	public static int modeFor(String mode) {
		// Any string other than "licensed" or "trial" maps to 4, and a null argument throws.
		return mode.equals("licensed") ? 2
				: (mode.equals("trial") ? 3
						: 4);
	}
}
