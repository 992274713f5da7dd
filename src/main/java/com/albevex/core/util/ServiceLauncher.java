/*
 * Starts a service of this app by class through an explicit intent, copying alternating key and
 * value arguments into its extras. It also stops such a service by class.
 */
package com.albevex.core.util;

import android.content.Context;
import android.content.Intent;

public final class ServiceLauncher {

    /**
     * Starts the service with the extras given as key, value pairs. Values are Booleans or Strings.
     */
    public static void startServiceWithExtras(Context context, Class<?> service, Object... keyValues) {
        Intent intent = new Intent(context, service);
        // The i + 1 < length test drops an unpaired last element: ("a", true, "b") puts only "a".
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            String key = (String) keyValues[i];
            if (keyValues[i + 1] instanceof Boolean) {
                intent.putExtra(key, (Boolean) keyValues[i + 1]);
            } else {
                // Every value that is not a Boolean goes through the String cast. An Integer
                // throws ClassCastException, while null stores a null String extra.
                intent.putExtra(key, (String) keyValues[i + 1]);
            }
        }
        context.startService(intent);
    }

    public static void stopService(Context context, Class<?> service) {
        context.stopService(new Intent(context, service));
    }
}
