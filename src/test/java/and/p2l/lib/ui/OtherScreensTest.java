/*
 * Covers screens not tested elsewhere, each built fresh with no shared state. The more-apps screen
 * is tried offline, where a dialog closes it, and online, where it saves its state and handles a
 * store link when no app can open it. The compose screen sends an SMS to the number in its
 * starting intent and then finishes.
 */
package and.p2l.lib.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.telephony.SmsManager;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;

import and.p2l.lib.sms.SenderActivity;
import and.phone2location.R;

/** The remaining screens open and do what their code does. */
@RunWith(RobolectricTestRunner.class)
public class OtherScreensTest {

    @Test
    public void moreAppsOfflineShowsDialogThatCloses() {
        Context app = RuntimeEnvironment.getApplication();
        // A null active network makes the screen see itself as offline when it is built.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Activity screen = Robolectric.buildActivity(MoreAppsShortcutActivity.class).setup().get();

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.internet_not_connected_message),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertFalse(screen.isFinishing());
        // The neutral button closes the dialog; the idle lets posted work finish the activity.
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void moreAppsOnlineSavesItsStateAndAStoreLinkWithoutAStoreDoesNotCrash() {
        ActivityController<MoreAppsShortcutActivity> controller =
                Robolectric.buildActivity(MoreAppsShortcutActivity.class).setup();
        MoreAppsShortcutActivity screen = controller.get();
        Bundle saved = new Bundle();
        // Saving through the controller must write the view hierarchy state to the bundle.
        controller.saveInstanceState(saved);
        assertTrue(saved.containsKey("android:viewHierarchyState"));

        // With checkActivities on, starting an activity that nothing can handle throws. The screen
        // must still report the link as handled and keep running.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertTrue(shadowOf(screen.webView).getWebViewClient()
                .shouldOverrideUrlLoading(screen.webView, "market://details?id=and.phone2location"));
        assertFalse(screen.isFinishing());
    }

    @Test
    public void composeSmsSendsToTheNumberOfTheIntent() {
        // The recipient comes only from the smsto: URI of the intent.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:5551234"));
        SenderActivity screen = Robolectric.buildActivity(SenderActivity.class, intent).setup().get();
        ((EditText) screen.findViewById(R.id.body)).setText("Hello");
        screen.findViewById(R.id.send_button).performClick();

        // The shadow records the last text sent through the default SmsManager.
        ShadowSmsManager.TextSmsParams sent = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        assertEquals("5551234", sent.getDestinationAddress());
        assertEquals("Hello", sent.getText());
        // A sent PendingIntent is attached, and the screen finishes once the message is sent.
        assertNotNull(sent.getSentIntent());
        assertTrue(screen.isFinishing());
    }
}
