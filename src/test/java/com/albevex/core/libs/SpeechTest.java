package com.albevex.core.libs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.provider.Telephony;
import android.speech.tts.TextToSpeech;

import com.albevex.core.libs.smsmanager.DefaultSmsHelper;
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
import org.robolectric.shadows.ShadowTelephony;
import org.robolectric.shadows.ShadowTextToSpeech;

@RunWith(RobolectricTestRunner.class)
public class SmsAndSpeechTest {

    @Test
    public void defaultSmsHelperChecksAndRequestsTheRole() {
        DefaultSmsHelper helper = DefaultSmsHelper.getInstance(); // initialised by ApplicationMain
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        ShadowTelephony.ShadowSms.setDefaultSmsPackage("com.other.sms");
        assertFalse(helper.isDefaultSmsApp());
        ShadowTelephony.ShadowSms.setDefaultSmsPackage(pkg);
        assertTrue(helper.isDefaultSmsApp());

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        helper.requestDefaultSms(activity);
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT, request.getAction());
        assertEquals(pkg, request.getStringExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME));
    }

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
