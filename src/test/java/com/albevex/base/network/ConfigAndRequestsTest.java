/*
 * Tests the daily remote-config alarm and the two request paths, BaseRequest.execute and
 * VolleyRequester.send, against LocalApiServer or a plain JDK HttpServer. Lookup is the shared
 * request: its record's JSON goes out as the form's data field together with the device id, and
 * parseResponse keeps the answer in json, which stays null when the request fails. startServer
 * sets ANDROID_ID before the server runs, and assertForm finds the last form that carried data,
 * skipping forms from the app's own start-up registration.
 */
package com.albevex.base.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.os.Looper;
import android.provider.Settings;

import com.albevex.core.util.RemoteConfig;
import com.albevex.model.CallRecord;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import and.phone2location.R;
import server.LocalApiServer;

/** The daily alarm and remote config; form requests to the local server. */
@RunWith(RobolectricTestRunner.class)
public class ConfigAndRequestsTest {

    /** A request as subclasses make one: a record as its form, its JSON answer parsed. */
    static class Lookup extends VolleyRequester {
        /**
         * apiBaseUrl is read when the Lookup is built, so setBaseUrl or init must run before
         * construction, as every test here does.
         */
        Lookup(String path) {
            url = apiBaseUrl + path;
            // Adds deviceId to the form, which assertForm expects to equal the ANDROID_ID set in
            // startServer.
            sendDeviceId = true;
            // A fixed JSON body lets assertForm compare the posted data field exactly.
            record = new CallRecord() {
                @Override
                public JSONObject toJson() throws JSONException {
                    return new JSONObject().put("number", "+15550100001");
                }
            };
        }

        @Override
        protected Object parseResponse() throws JSONException {
            // The parsed answer is kept in json as well as returned, so a test can read it after
            // an asynchronous send.
            return json = new JSONObject(response);
        }
    }

    @Test
    public void dailyAlarmFetchesRemoteConfigAndRearmsForNextDay() {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.ALARM_SERVICE));
        // A one-element array lets the anonymous subclass raise a count the test can read.
        final int[] fetches = {0};
        // The subclass is built but not kept; the count reaching 1 shows the alarm reached this
        // instance.
        new RemoteConfig() {
            @Override
            public void fetchConfig() {
                fetches[0]++;
            }
        };
        try {
            // Armed by ApplicationMain at start, ten seconds ahead.
            ShadowAlarmManager.ScheduledAlarm first = alarms.peekNextScheduledAlarm();
            long ahead = first.triggerAtTime - System.currentTimeMillis();
            // Armed at most 10 s ahead: the remaining time must lie in (0, 10000] ms.
            assertTrue(ahead > 0 && ahead <= 10 * 1000);
            alarms.fireAlarm(first);
            // fireAlarm delivers the alarm's intent; idling runs its receiver on the main looper.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(1, fetches[0]);
            ahead = alarms.peekNextScheduledAlarm().triggerAtTime - System.currentTimeMillis();
            // The next alarm must fall within the last minute before 24 hours from now: more than
            // 86,340,000 ms and at most 86,400,000 ms ahead.
            assertTrue(ahead > 86400 * 1000 - 60 * 1000 && ahead <= 86400 * 1000);
        } finally {
            new and.p2l.lib.app.AppConfig();
        }
    }

    @Test
    public void baseRequestPostsFormToLocalServerAndParsesAnswer() throws Exception {
        startServer();
        BaseRequest.setBaseUrl(serverUrl());
        // Two lookups of the same path; the first is answered normally.
        Lookup direct = new Lookup("/register"), failed = new Lookup("/register");
        try {
            direct.execute();
            // failures is set only after the first execute, so only the second request gets the
            // error answer.
            LocalApiServer.failures = 1;
            failed.execute();
        } finally {
            LocalApiServer.stop();
        }
        // The answer's deviceId matches the ANDROID_ID set in startServer, and the failed lookup
        // parsed nothing.
        assertEquals("a1b2c3d4", direct.json.getString("deviceId"));
        assertNull(failed.json);
        assertForm();
    }

    @Test
    public void volleyRequesterPostsFormThroughItsQueueAndParsesAnswer() throws Exception {
        startServer();
        try {
            VolleyRequester.init(serverUrl(), RuntimeEnvironment.getApplication());
            Lookup queued = new Lookup("/register");
            queued.send();
            // Volley delivers responses on the main looper, which Robolectric runs only when
            // idled, so each of up to 100 passes sleeps 100 ms and then idles.
            for (int i = 0; i < 100 && queued.json == null; i++) {
                Thread.sleep(100);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals("a1b2c3d4", queued.json.getString("deviceId"));
        } finally {
            LocalApiServer.stop();
        }
        assertForm();
    }

    @Test
    public void baseRequestReleasesTheConnectionOfAnErrorAnswer() throws Exception {
        // Port 0 picks a free port; the handler answers every path with 503 and a short JSON error
        // body, written in full and closed.
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = "{\"error\":\"busy\"}".getBytes();
            exchange.sendResponseHeaders(503, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        // The id is set here too because the server is not started through startServer.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "a1b2c3d4");
        try {
            BaseRequest.setBaseUrl("http://localhost:" + server.getAddress().getPort());
            Lookup failed = new Lookup("/register");
            failed.execute();
            assertNull(failed.json);
            // One idle connection in the client's pool means the error answer's connection went
            // back to the pool instead of staying in use.
            assertEquals(1, failed.httpClient.connectionPool().idleConnectionCount());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void volleyRequesterSendsNothingWhenTheRequestDeclines() throws Exception {
        startServer();
        try {
            VolleyRequester.init(serverUrl(), RuntimeEnvironment.getApplication());
            // A Lookup whose shouldSend returns false must never reach the server.
            new Lookup("/declined") {
                @Override
                protected boolean shouldSend() {
                    return false;
                }
            }.send();
            // A normal request queued after it is awaited and then 500 ms more, so a sent
            // /declined request would have been recorded by then.
            Lookup queued = new Lookup("/register");
            queued.send();
            for (int i = 0; i < 100 && queued.json == null; i++) {
                Thread.sleep(100);
                shadowOf(Looper.getMainLooper()).idle();
            }
            Thread.sleep(500);
        } finally {
            LocalApiServer.stop();
        }
        assertFalse(LocalApiServer.paths.contains("/declined"));
    }

    /** The local server; the device has an id, as every device does. */
    private static void startServer() throws Exception {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "a1b2c3d4");
        LocalApiServer.start(serverUrl());
    }

    private static String serverUrl() {
        return RuntimeEnvironment.getApplication().getString(R.string.server_url);
    }

    /** The last form with data: the app's own registration at start posts to the server too. */
    private static void assertForm() {
        // reduce keeps the last matching form; get throws if no form carried data.
        Map<String, String> form = LocalApiServer.forms.stream().filter(f -> f.containsKey("data")).reduce((a, b) -> b).get();
        assertEquals("{\"number\":\"+15550100001\"}", form.get("data"));
        assertEquals("a1b2c3d4", form.get("deviceId"));
    }
}
