/*
 * Measures wall-clock intervals identified by a string key. start stores the current time under
 * the key; stop logs the difference in milliseconds, returns it in whole seconds and removes the
 * key. Calling start twice with the same key overwrites the first time.
 */
package and.p2l.lib.utils;

import com.albevex.core.util.Logger;

import java.util.HashMap;

public final class ElapsedTimer
{

    private final static HashMap<String, Long> timestamps = new HashMap<String, Long>(200);

    // start the timer
    public static void start(String key) {

        Long t = System.currentTimeMillis();
        ElapsedTimer.timestamps.put(key, t);

    } //start


    // stop the timer and get the elapsed time
    public static int stop(String key) {

        long dt;
        int elapsedSeconds = 0;
        long timeEnd = System.currentTimeMillis();
        String msel = "";
        Long timeStart = timestamps.get(key);

        if (timeStart != null) {
            dt = timeEnd - timeStart;
            // Integer division truncates: 1999 ms gives 1. Calling stop without a matching start
            // logs nothing and returns 0.
            elapsedSeconds = (int) (dt / 1000);
            msel = key + " : " + dt + " ms";
            Logger.log("Elapsed Time", msel);
        }

        // remove from timestamps map
        timestamps.remove(key);

        return elapsedSeconds;
    } // stop

}
