package and.p2l.lib.ui;

import com.albevex.base.notify.RatingPrompt;

import android.app.Activity;
import android.os.Bundle;

/**
 * Sets no content view. On creation it only calls RatingPrompt.showRatingDialog.
 */
public class RatingDialogActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RatingPrompt.showRatingDialog(this);
    }
}
