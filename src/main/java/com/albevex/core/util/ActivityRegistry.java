/*
 * Static helpers that find activity classes and show dialogs, toasts and pauses for any caller.
 */
package com.albevex.core.util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.Toast;

import com.albevex.base.app.ApplicationBase;

public final class ActivityRegistry {

    /** Returns the activity class of that full name, or null when there is none. */
    public static Class findActivityClass(String name) {
        try {
            // Class.forName loads and initializes any class with that name, so a class that is not
            // an activity is returned as well.
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    /** The app's launcher activity. */
    public static Class getDefaultActivity() {
        Context context = ApplicationBase.appContext;
        // Reads the launch intent from the package manager; ApplicationBase.appContext must
        // already be set.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // A package with no launcher entry gives null.
        return intent != null ? findActivityClass(intent.getComponent().getClassName()) : null;
    }

    /** True for an activity that is not finishing, which can start another activity. */
    public static boolean isAvailable(Context context) {
        // An application or service context gives false.
        return context instanceof Activity && !((Activity) context).isFinishing();
    }

    public static AlertDialog showMessageDialog(Activity activity, String title, String message) {
        // The OK button has no listener, so it only dismisses the dialog, which is returned
        // already shown.
        return new AlertDialog.Builder(activity).setTitle(title).setMessage(message)
                .setPositiveButton(android.R.string.ok, null).show();
    }

    /** The listener gets the positive and the negative button. */
    public static void showConfirmDialog(Context context, int titleResId, int messageResId,
                                         DialogInterface.OnClickListener listener) {
        // One listener serves both buttons and tells them apart by its which argument,
        // BUTTON_POSITIVE or BUTTON_NEGATIVE.
        new AlertDialog.Builder(context).setTitle(titleResId).setMessage(messageResId)
                .setPositiveButton(android.R.string.ok, listener)
                .setNegativeButton(android.R.string.cancel, listener).show();
    }

    public static void showMessage(Context context, String message, boolean longDuration) {
        Toast.makeText(context, message, longDuration ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }

    public static void sleep(int millis) {
        try {
            // An interrupt ends the pause early; the exception is printed and the thread's
            // interrupt flag stays cleared.
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
}
