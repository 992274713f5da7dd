/*
 * Sends plain text through the system share chooser from an activity, using one shared instance.
 */
package com.albevex.core.util;

import android.app.Activity;
import android.content.Intent;

public final class ShareHelper {
    private static final ShareHelper instance = new ShareHelper();

    public static ShareHelper getInstance() {
        return instance;
    }

    public void share(Activity activity, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        // A null title leaves the chooser with the system's default heading.
        activity.startActivity(Intent.createChooser(intent, null));
    }
}
