package com.albevex.core.libs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.speech.tts.TextToSpeech;

import com.albevex.core.libs.speech.ServiceTTS;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowTextToSpeech;

@RunWith(RobolectricTestRunner.class)
public class SpeechTest {

    @Test
    public void serviceTtsSpeaksStartTextsThenStops() throws Exception {
        ShadowTextToSpeech.addLanguageAvailability(Locale.US); // English is available
        ServiceTTS.speakDisabled = false; // as ServicePhoneCall does when TTS_SPEAK is on
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ServiceTTS.class)
                .putStringArrayListExtra("arrSpeakTexts", new ArrayList<>(Arrays.asList("Call from", "London")));
        ServiceController<ServiceTTS> controller = Robolectric.buildService(ServiceTTS.class, intent).create().startCommand(0, 1);

        // The engine reports ready; Speaker then speaks on its own thread after 1200 ms.
        ShadowTextToSpeech tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        tts.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        ServiceTTS service = controller.get();
        for (int i = 0; i < 100 && !shadowOf(service).isStoppedBySelf(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle(); // delivers the utterances' completions
        }
        assertEquals(Arrays.asList("Call from", "London"), tts.getSpokenTextList());
        assertTrue(shadowOf(service).isStoppedBySelf());
    }
}
