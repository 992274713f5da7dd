/*
 * Lowers the ring and music streams while speech plays and puts them back afterwards. The levels
 * from before the duck are kept in two static fields that every caller shares. duckVolume records
 * each level only when its field holds -1, so repeated ducks keep the first saved value.
 * restoreVolume writes the saved levels back and resets the fields to -1, so it does nothing
 * unless a duck came first. isSilentMode separately reports whether the ringer is in silent mode.
 */
package com.albevex.core.libs.speech;

import android.content.Context;
import android.media.AudioManager;
import android.util.Log;

public final class RingerVolume {
	/**
	 * -1 means no level is saved; restoreVolume skips a stream whose field holds it.
	 */
	private static int savedRingVolume = -1;
	private static int savedMusicVolume = -1;

	public static boolean isSilentMode(Context context) {
		AudioManager audioManager = (AudioManager) context
				.getSystemService(Context.AUDIO_SERVICE);
		// Only silent mode gives true; vibrate and any unlisted mode count as not silent.
		switch (audioManager.getRingerMode()) {
		case AudioManager.RINGER_MODE_NORMAL:
			Log.i("MyApp", "Normal mode");
			return false;
		case AudioManager.RINGER_MODE_SILENT:
			Log.i("MyApp", "Silent mode");
			return true;
		case AudioManager.RINGER_MODE_VIBRATE:
			Log.i("MyApp", "Vibrate mode");
			return false;
		}
		return false;
	}

	public static void duckVolume(Context context) {
		AudioManager manager = (AudioManager) context
				.getSystemService(Context.AUDIO_SERVICE);

		if (savedRingVolume == -1)
			savedRingVolume = manager.getStreamVolume(AudioManager.STREAM_RING);

		// Ring volume is set to 1 whatever its earlier level was.
		manager.setStreamVolume(AudioManager.STREAM_RING, 1,
				AudioManager.FLAG_VIBRATE);

		if (savedMusicVolume == -1)
			savedMusicVolume = manager
					.getStreamVolume(AudioManager.STREAM_MUSIC);

		int musicVolume = manager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		// Music is set to three quarters of the stream maximum, truncated; e.g. a maximum of 15
		// gives 11.
		musicVolume = (int) (.75f * musicVolume);
		try {
			manager.setStreamVolume(AudioManager.STREAM_MUSIC, musicVolume,
					AudioManager.FLAG_VIBRATE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void restoreVolume(Context context) {
		AudioManager manager = (AudioManager) context
				.getSystemService(Context.AUDIO_SERVICE);
		if (savedRingVolume != -1) {
			manager.setStreamVolume(AudioManager.STREAM_RING, savedRingVolume,
					AudioManager.FLAG_ALLOW_RINGER_MODES);
			savedRingVolume = -1;
		}
		if (savedMusicVolume != -1) {
			try {
				manager.setStreamVolume(AudioManager.STREAM_MUSIC,
						savedMusicVolume, AudioManager.FLAG_VIBRATE);
			} catch (Exception e) {
				e.printStackTrace();
			}
			savedMusicVolume = -1;
		}
	}
}
