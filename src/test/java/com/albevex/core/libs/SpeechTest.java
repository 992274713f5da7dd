/*
 * Drives ServiceTTS, which speaks the texts passed in arrSpeakTexts, with Robolectric's
 * TextToSpeech shadow as the engine. Each test starts the service, fires the engine's init
 * callback by hand with SUCCESS or ERROR, then idles the main looper until the service stops
 * itself; the helpers intent, start, tts and stopsItself hold those steps. The cases are speaking
 * in English or in the default locale, adding the texts of a second start while speaking, stopping
 * on empty text, no language, failed init or failed utterances, ending without a crash when
 * destroyed early, and SilentModeService recording the filter in force when its listener connects.
 */
package com.albevex.core.libs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

import com.albevex.core.libs.speech.ServiceTTS;
import com.albevex.core.libs.speech.SilentModeService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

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
        // The intent is delivered with start id 1.
        ServiceController<ServiceTTS> controller = Robolectric.buildService(ServiceTTS.class, intent).create().startCommand(0, 1);

        // The engine reports ready; Speaker then speaks on its own thread after 1200 ms.
        ShadowTextToSpeech tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        // The init callback is fired by hand; the status passed decides what the engine reports.
        tts.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        ServiceTTS service = controller.get();
        // Up to 100 passes of 100 ms, 10 s in all, well past the speaking delay; the loop ends as
        // soon as the service stops itself after its last text.
        for (int i = 0; i < 100 && !shadowOf(service).isStoppedBySelf(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle(); // delivers the utterances' completions
        }
        assertEquals(Arrays.asList("Call from", "London"), tts.getSpokenTextList());
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void serviceTtsStopsItselfWhenNothingIsSpokenOrTheEngineFails() throws Exception {
        ServiceTTS failedInit = start("Call from").get();
        // A failed init stops the service without speaking anything.
        tts().getOnInitListener().onInit(TextToSpeech.ERROR);
        assertTrue(stopsItself(failedInit));

        ServiceTTS noLanguage = start("Call from").get(); // neither English nor the default is available
        tts().getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertTrue(stopsItself(noLanguage));

        // US English is usable from here on, so the empty case stops only because there is nothing
        // to say.
        ShadowTextToSpeech.addLanguageAvailability(Locale.US);
        ServiceTTS empty = start("").get();
        tts().getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertTrue(stopsItself(empty));

        ServiceTTS failing = start("Call from", "London").get();
        // The service's own listener is saved, then replaced by one that turns every completion
        // into an error passed to it; this happens before init because speaking starts only after
        // it.
        final UtteranceProgressListener speaker = tts().getUtteranceProgressListener();
        ShadowTextToSpeech.getLastTextToSpeechInstance().setOnUtteranceProgressListener(new UtteranceProgressListener() {
            public void onStart(String id) {
            }

            public void onDone(String id) {
                speaker.onError(id); // the engine fails every utterance
            }

            public void onError(String id) {
            }
        });
        tts().getOnInitListener().onInit(TextToSpeech.SUCCESS);
        // Even with both texts failing, the service must still stop itself.
        assertTrue(stopsItself(failing));
    }

    @Test
    public void serviceTtsSpeaksInTheDefaultLocaleAndSpeaksTheTextsOfALaterStart() throws Exception {
        Locale before = Locale.getDefault();
        // The JVM default locale is shared by all tests, so it is changed here and restored in
        // finally.
        Locale.setDefault(Locale.FRENCH);
        try {
            // Only Locale.FRANCE is added, so the service must fall back to the default locale.
            ShadowTextToSpeech.addLanguageAvailability(Locale.FRANCE); // English is not available
            ServiceController<ServiceTTS> controller = start("Appel de");
            ShadowTextToSpeech tts = tts();
            tts.getOnInitListener().onInit(TextToSpeech.SUCCESS);
            // Waits up to 3 s until the first text has been spoken.
            for (int i = 0; i < 30 && tts.getSpokenTextList().isEmpty(); i++) {
                Thread.sleep(100);
            }
            // The second start, id 2, arrives while the first text is spoken; its text follows the
            // first rather than starting over.
            controller.withIntent(intent("Londres")).startCommand(0, 2); // while the first is spoken
            assertEquals(Arrays.asList("Appel de", "Londres"), tts.getSpokenTextList());
            // The language set is Locale.FRENCH, the default, not the Locale.FRANCE that was
            // registered.
            assertEquals(Locale.FRENCH, tts.getCurrentLanguage());
            assertTrue(stopsItself(controller.get()));
        } finally {
            Locale.setDefault(before);
        }
    }

    @Test
    public void serviceTtsStoppedWhileTheEngineSettlesEndsWithoutCrash() throws Exception {
        final List<Throwable> crashes = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        // Uncaught exceptions on the speaker thread never reach the test thread; a default handler
        // that collects them lets the test see them, and the old one is restored in finally.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            ServiceController<ServiceTTS> controller = start("Call from");
            tts().getOnInitListener().onInit(TextToSpeech.SUCCESS);
            controller.destroy();
            // The service is destroyed right after init and the test then waits 1600 ms, longer
            // than the 1200 ms speaking delay, so the speaker thread runs after the service is
            // gone.
            Thread.sleep(1600);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(handler);
        }
        // An empty list means no thread threw.
        assertEquals(Arrays.asList(), crashes);
    }

    @Test
    public void silentModeServiceRecordsTheFilterInForceWhenConnected() {
        SilentModeService service = Robolectric.buildService(SilentModeService.class).create().get();
        // The filter is set before the listener connects, and previousFilter must hold it once
        // onListenerConnected has run.
        service.requestInterruptionFilter(NotificationManager.INTERRUPTION_FILTER_PRIORITY); // the user's setting
        service.onListenerConnected();
        assertEquals(NotificationManager.INTERRUPTION_FILTER_PRIORITY, SilentModeService.previousFilter);
    }

    private static Intent intent(String... texts) {
        return new Intent(RuntimeEnvironment.getApplication(), ServiceTTS.class)
                .putStringArrayListExtra("arrSpeakTexts", new ArrayList<>(Arrays.asList(texts)));
    }

    private static ServiceController<ServiceTTS> start(String... texts) {
        // speakDisabled is static, so it is set on every start instead of depending on an earlier
        // test.
        ServiceTTS.speakDisabled = false;
        return Robolectric.buildService(ServiceTTS.class, intent(texts)).create().startCommand(0, 1);
    }

    private static ShadowTextToSpeech tts() {
        return shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
    }

    private static boolean stopsItself(ServiceTTS service) throws InterruptedException {
        // Up to 30 passes of 100 ms, about 3 s, idling the main looper each time so utterance
        // completions are delivered.
        for (int i = 0; i < 30 && !shadowOf(service).isStoppedBySelf(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return shadowOf(service).isStoppedBySelf();
    }
}
