/*
 * Extends ResultReceiver with a null Handler, so results are delivered on whichever thread sends
 * them. A result that arrives while no callback is set is logged with its code and data and then
 * dropped.
 */
package and.p2l.lib.utils;

import android.os.Bundle;
import android.os.ResultReceiver;
import android.util.Log;

public class DetachableResultReceiver extends ResultReceiver {

    private ResultCallback callback;

    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData) {

        if (callback == null) {
            Log.w("DetachableResultReceiver", "Dropping result on floor for code " + resultCode + ": " + resultData);
            return;
        }

    }

    protected DetachableResultReceiver() {
        super(null);
    }

    public interface ResultCallback { }
}
