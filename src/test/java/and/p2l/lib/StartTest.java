/*
 * Runs a cold start of the app under Robolectric with native graphics, as the launcher would, and
 * captures the screen it ends on. WithServer prepares the device before the app's own onCreate: a
 * new random ANDROID_ID and the local API server listening at server_url. startFromLauncher then
 * follows each activity start in turn. The test draws the last screen to a PNG, gives the server
 * time to see /register, and checks that the start ends on the permissions screen.
 */
package and.p2l.lib;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.Settings;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import and.p2l.lib.app.TestApplicationMain;
import and.p2l.lib.ui.PermissionsP2LActivity;
import and.phone2location.R;
import server.LocalApiServer;

/**
 * The start as Android runs it: the Application and provider from the manifest, then the launcher
 * activity, following each screen it opens. `build/start.sh` runs the first test and shows the screen
 * and what the app's server received.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = StartTest.WithServer.class)
public class StartTest {
    /** The app on a device that has its id, with its server already running at server_url, as online. */
    public static class WithServer extends TestApplicationMain {
        @Override
        public void onCreate() {
            // Long.toHexString of a random long gives up to 16 hex digits, so each run has a
            // different device id.
            Settings.Secure.putString(getContentResolver(), Settings.Secure.ANDROID_ID,
                    Long.toHexString(new Random().nextLong()));
            try {
                LocalApiServer.start(getString(R.string.server_url));
            } catch (IOException e) {
                // onCreate cannot throw a checked exception, so a failed server start is rethrown
                // unchecked and fails the run.
                throw new RuntimeException(e);
            }
            // The base onCreate runs last, so the id and the server are both in place when it
            // starts.
            super.onCreate();
        }
    }

    /** Starts the launcher activity and each activity it opens in turn; returns the last screen. */
    static Activity startFromLauncher() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // This is null when the manifest has no launcher activity. The loop then never runs and
        // null is returned.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity screen = null;
        while (intent != null) {
            // asSubclass throws ClassCastException when the started component is not an Activity.
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            screen = Robolectric.buildActivity(type, intent).setup().get();
            // Runs tasks posted up to 2 s ahead, so a delayed move to the next screen happens
            // before the next started activity is read.
            ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
            // Takes and removes the next recorded activity start. null ends the loop, leaving
            // screen as the last activity built.
            intent = shadowOf(app).getNextStartedActivity();
        }
        return screen;
    }

    @Test
    public void firstStartAsksForPermissions() throws Exception {
        Activity screen = startFromLauncher();
        View root = screen.getWindow().getDecorView();
        // The decor view is measured and laid out by hand at 480 by 800, so drawing fills a bitmap
        // of the same size.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(bitmap));
        // The target directory must already exist, or FileOutputStream throws
        // FileNotFoundException.
        try (FileOutputStream out = new FileOutputStream(new File("target/start-screen.png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen reached: " + screen.getClass().getName() + " (target/start-screen.png)");
        // The push registration at the start runs on its own thread; the server prints what it gets.
        for (int i = 0; i < 100 && !LocalApiServer.paths.contains("/register"); i++) {
            // There are at most 100 sleeps of 100 ms, about 10 s. The loop ends early once the
            // server has seen /register, and nothing fails if it never does.
            Thread.sleep(100);
        }
        assertEquals(PermissionsP2LActivity.class, screen.getClass());
    }
}
