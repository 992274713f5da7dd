/*
 * Base for actions that start an activity from a number: subclasses set `uriPrefix` and `action`
 * in their constructors and may override isAllowed, canHandle and customize. buildIntent joins
 * prefix and data into a URI, adds the new-task flag when needed and passes the intent through
 * customize, and launch starts the result.
 */
package and.p2l.lib.utils.actions;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

public class IntentLauncher extends BlockPolicy {

    /**
     * Set by each subclass constructor; if left null, string concatenation puts the text "null" in
     * front of the data.
     */
    protected String uriPrefix;
    protected String action;

    @Override
    public boolean isAllowed(String number) {
        // Every non-null number is allowed here, so canHandle depends only on AppConfig being
        // enabled.
        return true;
    }
    
    /**
     * A null context does nothing. A failure from startActivity is printed and told in a toast.
     */
    public final void launch(Context context, String data) {
        if (context != null) {
            Intent intent = buildIntent(context, data);
            try {
                context.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(context, "This action could not be started.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    public final Intent buildIntent(Context ctx, String data) {
        Uri uri = Uri.parse(uriPrefix + data);
        Intent intent = new Intent(action, uri);
        // Starting an activity from a non-Activity context, such as a service or the application,
        // needs FLAG_ACTIVITY_NEW_TASK.
        if (!(ctx instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        // Hook applied last, after the URI and flags are set; the default returns the intent
        // unchanged.
        return customize(intent);
    }
    
    public Intent customize(Intent intent) {
        return intent;
    }
    
}
