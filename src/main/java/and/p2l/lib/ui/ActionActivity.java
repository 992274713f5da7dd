/*
 * Performs a one-off action named in the launch intent's "actionName" extra, then closes at once.
 * Both "rateApp" and "updateApp" open the app's page through AlarmScheduler, and any other name
 * does nothing.
 */
package and.p2l.lib.ui;

import and.p2l.lib.utils.AlarmScheduler;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * Activity for performing action e.g. rating, upgrading
 */
public class ActionActivity extends BaseSinglePaneActivity {

    @Override
    protected final Fragment createFragment() {
        // A null fragment makes BaseSinglePaneActivity.onCreate return before it adds the content
        // and menu fragments or adjusts the home icon.
        return null; // No fragment
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        if (intent != null) {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                String actionName = extras.getString("actionName");
                if (actionName != null && !actionName.isEmpty()) {
                    String arg1 = extras.getString("arg1");

                    // Performing actual action here
                    if (actionName.equals("rateApp")) {
                        AlarmScheduler.openAppPage(this);
                    } else if (actionName.equals("updateApp")) {
                        AlarmScheduler.openAppPage(this);
                    }
                }
            }
        }

        // Runs on every path, including a missing intent, missing extras or an unknown action, so
        // the activity never stays on screen.
        finish();
    }

}
