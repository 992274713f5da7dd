/*
 * Wraps Android TextToSpeech to speak a list of sentences and report once when all of them are
 * done. initialize creates the engine and a completion callback. onInit then chooses a language
 * and voice on a background thread and sets ready. setTexts stores the list and speaks it at once
 * if ready; otherwise speakAll runs when init completes. pendingCount tracks queued utterances and
 * drops on each done, error or skipped empty entry, and notifyFinished fires when it reaches zero.
 * Failed init also calls notifyFinished. All utterances share one id taken from the object's hash
 * code.
 */
package com.albevex.core.libs.speech;

import android.content.Context;
import android.os.Build;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.util.Log;

import com.albevex.core.util.ActivityRegistry;
import com.albevex.core.util.AppInfo;
import com.albevex.core.util.AppPreferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public final class Speaker implements TextToSpeech.OnInitListener {
	private ArrayList<String> pendingTexts;
	private boolean ready = false;
	private TextToSpeech tts;
	private SpeechListener listener;
	public static boolean ttsStarted = false;

	public Speaker(SpeechListener listener) {
		super();
		this.listener = listener;
	}

	public final void initialize(Context context) {
		Log.e("SpeakService", "Speaker");
		Speaker.ttsStarted = false;
		tts = new TextToSpeech(context, this);
		// Pre-Lollipop speak and playSilence calls pass the utterance id through this map.
		utteranceParams.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, utteranceId);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
			// API 15 and later use the progress listener and count both done and error as
			// completions; older versions use the completed listener instead.
			if(tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
				@Override
				public void onStart(String s) {
				}

				@Override
				public void onDone(String s) {
					pendingCount--;
					if (pendingCount == 0)
						notifyFinished();
				}

				@Override
				public void onError(String s) {
					pendingCount--;
					if (pendingCount == 0)
						notifyFinished();
				}
			}) != TextToSpeech.SUCCESS) {
				// Without a listener no completion could ever be counted, so the caller is told at
				// once that speech is finished.
				Log.e("TTS", "failed to add utterance progress listener");
				notifyFinished();
			}
		} else {
			Log.d("TTS", "set utternace completed listener");
			tts.setOnUtteranceCompletedListener(new TextToSpeech.OnUtteranceCompletedListener() {
				public void onUtteranceCompleted(String utteranceId) {
					pendingCount--;
					if (pendingCount == 0)
						notifyFinished();
				}
			});
		}
	}

	/**
	 * Replaces any earlier list; while not ready, the list waits until onInit calls speakAll.
	 */
	public void setTexts(ArrayList<String> arrSpeakTexts) {
		pendingTexts = arrSpeakTexts;
		if (ready)
			speakAll();
	}

	/**
	 * QUEUE_ADD appends each utterance after what is already queued rather than flushing it.
	 */
	private int queueMode = TextToSpeech.QUEUE_ADD;
	private int pendingCount = 0;
	private String utteranceId = "" + this.hashCode();
	private HashMap<String, String> utteranceParams = new HashMap<String, String>();;

	public void speakAll() {
		if (pendingTexts != null) {
			// The list size is added to the count. Pause entries stay counted because a silence is
			// queued under the same id, while empty entries are subtracted at once. E.g. ["Hi",
			// "shortpause", "", "Bye"] expects 3 completions.
			pendingCount += pendingTexts.size();
			// Volume is ducked before queuing, and shutdown restores it.
			RingerVolume.duckVolume(AppInfo.getContext());
			for (String sentence : pendingTexts) {
				// Pause keywords are matched ignoring case and queue 300, 1200 or 4800 ms of
				// silence instead of speech.
				if (sentence.equalsIgnoreCase("veryshortpause")) {
					playSilence(300);
					continue;
				} else if (sentence.equalsIgnoreCase("shortpause")) {
					playSilence(1200);
					continue;
				} else if (sentence.equalsIgnoreCase("longpause")) {
					playSilence(4800);
					continue;
				}

				if (sentence == null || (sentence.isEmpty())) {
					pendingCount--;
					if (pendingCount == 0)
						notifyFinished();
					continue;
				}

				if (sentence != null && !sentence.isEmpty()) {
					//noinspection deprecation
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
						tts.speak(sentence, queueMode, null, utteranceId);
					else
						tts.speak(sentence, queueMode, utteranceParams);
				}
			}
		}
	}

	public interface SpeechListener {
		void onFinished();
	}

	private void notifyFinished() {
		if (listener != null)
			listener.onFinished();
	}

	@Override
	public final void onInit(int status) {
		Log.e("SpeakService", "Speaker:onInit");
		if (tts != null && (status == TextToSpeech.SUCCESS)) {
			// Setup runs off the callback thread after a 1.2 second sleep; tts is checked again
			// because shutdown may have set it to null meanwhile.
			new Thread() {
				public void run() {
					ActivityRegistry.sleep(1200);
					if (tts == null)
						return;
					float pitch = AppPreferences.getInstance().getFloat(
							"TTS_PITCH");
					float speechRate = AppPreferences.getInstance().getFloat(
							"TTS_SPEECH_RATE");
					// English is kept only if it reports exactly LANG_AVAILABLE. Otherwise the
					// device default is tried, and it replaces English when it reports
					// LANG_AVAILABLE or better; e.g. English at LANG_COUNTRY_AVAILABLE with a
					// default at LANG_MISSING_DATA leaves result negative, so speech gives up
					// below.
					Locale locale = Locale.ENGLISH;
					int result = tts.isLanguageAvailable(locale);

					if (result != TextToSpeech.LANG_AVAILABLE) {
						result = tts.isLanguageAvailable(Locale.getDefault());
						if (result >= TextToSpeech.LANG_AVAILABLE) {
							locale = Locale.getDefault();
						}
					}
					/*
					 * TextToSpeech.LANG_AVAILABLE - the Locale is supported but
					 * a country is not specified. TextToSpeech.LANG_MISSING_DATA
					 * - required data for the Locale is missing.
					 * TextToSpeech.LANG_NOT_SUPPORTED - the Locale is not
					 * supported.
					 */
					if (result >= TextToSpeech.LANG_AVAILABLE) {
						VoiceConfig voiceConfig = new VoiceConfig(pitch,
								speechRate, locale);
						if (applyVoice(voiceConfig)) {
							// ready becomes true only after the voice applies, so setTexts calls
							// before this point only store their list.
							ready = true;
							speakAll();
						} else
							notifyFinished();
					} else {
						Log.i("TTS", "Language not available");
						notifyFinished();
					}
				}
			}.start();
		} else if (status != TextToSpeech.SUCCESS) {
			notifyFinished();
		}
	}

	private void playSilence(int duration) {
		// noinspection deprecation
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
			tts.playSilentUtterance(duration, queueMode, utteranceId);
		else
			tts.playSilence(duration, queueMode, utteranceParams);
	}

	/**
	 * Returns false only when setLanguage reports missing data or no support. Pitch and rate are
	 * set only when they differ from 1.0, which leaves the engine defaults otherwise.
	 */
	public final boolean applyVoice(VoiceConfig voiceConfig) {
		boolean voiceApplied = true;
		// A null locale counts as unsupported.
		int resultLocale = TextToSpeech.LANG_NOT_SUPPORTED;
		if (voiceConfig.locale != null) {
			resultLocale = tts.setLanguage(voiceConfig.locale);
		}
		if (resultLocale == TextToSpeech.LANG_MISSING_DATA
				|| resultLocale == TextToSpeech.LANG_NOT_SUPPORTED) {
			voiceApplied = false;
		} else {

			if (voiceConfig.pitch != 1.0f) {
				tts.setPitch(voiceConfig.pitch);
			}
			if (voiceConfig.speechRate != 1.0f) {
				tts.setSpeechRate(voiceConfig.speechRate);
			}
		}
		return voiceApplied;
	}

	/**
	 * Volume is restored first. stop is called only once ready; then the engine is released and
	 * tts set to null, which makes an onInit thread that has not yet reached its check return
	 * early.
	 */
	public final void shutdown() {
		Log.e("TTS", "Reverting Ringer Volume");
		RingerVolume.restoreVolume(AppInfo.getContext());
		if (tts != null) {
			if (ready)
				tts.stop();

			tts.shutdown();
			tts = null;
		}
	}

	public final class VoiceConfig {
		public Locale locale;
		public float speechRate;
		public float pitch;

		public VoiceConfig(float pitch, float speechRate, Locale locale) {
			this.pitch = pitch;
			this.speechRate = speechRate;
			this.locale = locale;
		}
	}

}
