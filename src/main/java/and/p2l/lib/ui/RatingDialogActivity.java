package and.p2l.lib.ui;

import and.p2l.lib.utils.RatingDialogHelper;

import android.app.Activity;
import android.os.Bundle;

/**
 * Sets no content view. On creation it only calls RatingDialogHelper.show.
 */
public class RatingDialogActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RatingDialogHelper.show(this);
    }
}
