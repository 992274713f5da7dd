/*
 * Downloads the whole speed test response, logs the rate and only then stores the done flag. Any
 * exception goes to the stack trace and leaves the flag unset.
 */
package and.phone2location.lib.server;

import and.phone2location.R;

import and.p2l.lib.app.ApplicationMain;
import and.p2l.lib.utils.DefaultSettings;

import com.albevex.core.util.Logger;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Measures the download rate from the app's server ({server_url}/speedtest). Only a completed
 * download stores SPEED_TEST_DONE, so a failed test is tried again after the next update.
 */
public final class SpeedTestApi {

    public void run() {
        try {
            long start = System.currentTimeMillis();
            URL url = new URL(ApplicationMain.appContext.getString(R.string.server_url) + "/speedtest");
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            long bytes = 0;
            InputStream in = connection.getInputStream();
            byte[] buffer = new byte[4096];
            // Counts bytes until read returns -1 at the end of the stream; the data itself is
            // thrown away.
            for (int n; (n = in.read(buffer)) != -1; ) {
                bytes += n;
            }
            in.close();
            // At least 1 ms avoids a division by zero. For example, 2,048,000 bytes in 1000 ms
            // logs 2,048,000,000 / 1024 / 1000 = 2000 KB/s.
            long millis = Math.max(1, System.currentTimeMillis() - start);
            Logger.log("SpeedTestApi", (bytes * 1000 / 1024 / millis) + " KB/s");
            DefaultSettings.getInstance().putBoolean("SPEED_TEST_DONE", true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
