/*
 * Started service that speaks the text passed in its start intent, unless the static speakDisabled
 * flag is set, which is its default. onCreate builds a Speaker with the service as its listener
 * and initializes it, and each start command hands the texts to it. When the Speaker reports
 * completion, the service passes this on to the static listener and stops itself; onDestroy shuts
 * the Speaker down.
 */
package com.albevex.core.libs.speech;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.albevex.core.libs.speech.Speaker.SpeechListener;

import java.util.ArrayList;

public class ServiceTTS extends Service implements SpeechListener {
	public static boolean speakDisabled = true;
	private Speaker speaker;
	public static SpeechListener listener;

	@Override
	public void onCreate() {
		if (!speakDisabled) {
			if (speaker == null) {
				speaker = new Speaker(this);
				speaker.initialize(this);
			}
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (!speakDisabled) {
			Log.e("SpeakService", "ServiceTTS");
			Bundle bundle = intent.getExtras();
			if (bundle != null && speaker != null) {
				final String text = bundle.getString("speakText");
				ArrayList<String> arrSpeakTexts;
				// A single "speakText" string takes precedence over the "arrSpeakTexts" list.
				if (text != null)
					arrSpeakTexts = new ArrayList<String>() {
						{
							add(text);
						}
					};
				else
					arrSpeakTexts = bundle.getStringArrayList("arrSpeakTexts");
				if (arrSpeakTexts != null) {
					// Speaking begins once the engine finishes initializing in Speaker.onInit,
					// or at once when it is already ready.
					speaker.setTexts(arrSpeakTexts);
				}
			}
		}
		return Service.START_NOT_STICKY;
	}

	@Override
	public final void onFinished() {
		if (listener != null)
			listener.onFinished();
		// Stopping leads to onDestroy, which restores the ducked volume through Speaker.shutdown.
		stopSelf();
	}

	@Override
	public void onDestroy() {
		if (speaker != null)
			speaker.shutdown();
		speaker = null;
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
