/*
 * Follows a push message from BroadcastReceiverGcm through GcmIntentService to the notification
 * shown, then sends the notification's PendingIntent and checks the market link it opens. It also
 * calls OneSignal's open callback through a ContextWrapper that records the task stack and checks
 * which screen each payload opens. The last two tests cover device registration against
 * LocalApiServer: one failed answer is followed by a retry that ends with the id stored, and a
 * server that refuses connections makes registerDevice throw IOException.
 */
package com.albevex.base.gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.UserHandle;

import com.albevex.base.app.ApplicationBase;
import com.albevex.core.util.AppConfig;
import com.albevex.core.util.AppPreferences;
import com.onesignal.OneSignal;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import and.p2l.lib.app.ApplicationMain;
import and.p2l.lib.ui.SplashScreenActivity;
import and.phone2location.R;
import server.LocalApiServer;

/** Push messages become notifications that open their action; registration. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /** Hands a GCM message to the app's receiver and service; returns the notifications then shown. */
    private static List<Notification> push(Application app, String data) {
        // Earlier starts are cleared so the next service read is the one this receiver call
        // started, not one from app start or an earlier push.
        shadowOf(app).clearStartedServices();
        new BroadcastReceiverGcm().onReceive(app, new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("albevex_data", data));
        Intent started = shadowOf(app).getNextStartedService();
        // The service is built with the receiver's intent and onHandleIntent is called on the test
        // thread, so its work is done before the looper is idled for anything it posted.
        Robolectric.buildService(GcmIntentService.class, started).create().get().onHandleIntent(started);
        shadowOf(Looper.getMainLooper()).idle();
        // All notifications currently shown are returned, so the later count of 1 holds only
        // because the first message posted none.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    @Test
    public void pushMessageShowsNotificationAndOpeningRunsItsAction() throws Exception {
        Application app = RuntimeEnvironment.getApplication();

        // A message without a known action shows nothing.
        assertEquals(0, push(app, "{\"title\":\"Hi\",\"alert\":\"plain\"}").size());

        List<Notification> shown = push(app, "{\"title\":\"New\",\"alert\":\"Update out\","
                + "\"action\":\"openMarketApp\",\"packageName\":\"com.example.app\"}");
        assertEquals(1, shown.size());
        assertEquals("New", shadowOf(shown.get(0)).getContentTitle().toString());
        // Cleared so that the activity read after send is the one the PendingIntent started.
        shadowOf(app).clearNextStartedActivities();
        shown.get(0).contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("market://details?id=com.example.app", shadowOf(app).getNextStartedActivity().getDataString());

        // The OneSignal open callback: a known activity opens, else the default (launcher) one.
        // They start as a task stack, which Robolectric does not record; this context does.
        final List<Intent> opened = new ArrayList<>();
        ApplicationBase.appContext = new ContextWrapper(app) {
            public int startActivitiesAsUser(Intent[] intents, Bundle options, UserHandle user) {
                // Only the last intent of the stack is kept: the screen that ends on top.
                opened.add(intents[intents.length - 1]);
                return 0;
            }
        };
        try {
            OneSignal.notificationOpened(new JSONObject().put("action", "openActivity")
                    .put("activityName", "and.p2l.lib.ui.AboutActivity"));
            OneSignal.notificationOpened(new JSONObject().put("note", "x"));
        } finally {
            // The static appContext is restored in finally so later tests get the real application
            // even if a callback throws.
            ApplicationBase.appContext = app;
        }
        assertEquals("and.p2l.lib.ui.AboutActivity", opened.get(0).getComponent().getClassName());
        assertTrue(opened.get(0).getBooleanExtra("isGCM", false));
        // A payload without a known action opens SplashScreenActivity and hands over the whole
        // payload as additionalData.
        assertEquals(SplashScreenActivity.class.getName(), opened.get(1).getComponent().getClassName());
        assertEquals("{\"note\":\"x\"}", opened.get(1).getStringExtra("additionalData"));
    }

    @Test
    public void appStartRegistersPushIdWithLocalServerAfterRetryAndStoresIt() throws Exception {
        // The start registers; the first answer is an error.
        LocalApiServer.failures = 1;
        // The server listens at the app's own server_url, so the registration under test reaches
        // it with no other setup.
        LocalApiServer.start(RuntimeEnvironment.getApplication().getString(R.string.server_url));
        try {
            ((ApplicationMain) RuntimeEnvironment.getApplication()).onCreate();
            // Registration runs off the test thread; this polls up to 300 times at 100 ms, 30 s in
            // all, until GCM_APP_VERSION is written.
            for (int i = 0; i < 300 && AppPreferences.getInstance().getInt("GCM_APP_VERSION") == 0; i++) {
                Thread.sleep(100);
            }
        } finally {
            // Stopped in finally so the port is freed even if onCreate throws.
            LocalApiServer.stop();
        }
        String regId = AppPreferences.getInstance().getString("GCM_REG_ID");
        // At least two posts, every one to /register: the failed one and the retry.
        assertTrue(LocalApiServer.paths.size() >= 2);
        assertTrue(LocalApiServer.paths.stream().allMatch("/register"::equals));
        // The last form is the successful attempt, and its regId must equal the id stored.
        Map<String, String> form = LocalApiServer.forms.get(LocalApiServer.forms.size() - 1);
        assertEquals(regId, form.get("regId"));
        assertEquals(String.valueOf(AppConfig.getInstance().getDeviceId()), form.get("deviceId"));
        assertTrue(AppPreferences.getInstance().getInt("GCM_APP_VERSION") > 0);
    }

    @Test
    public void registrationFailsWhenNoAttemptReachesTheServer() throws Exception {
        // Port 0 gets a free port; closing the socket straight away leaves nothing listening
        // there, so connections are refused.
        ServerSocket closed = new ServerSocket(0); // a port that refuses connections
        closed.close();
        ServerRegistrar.setServerUrl("http://localhost:" + closed.getLocalPort());
        // Five attempts with growing pauses; the caller then keeps the id unstored for the next start.
        assertThrows(IOException.class, () -> ServerRegistrar.registerDevice("an-id"));
    }
}
