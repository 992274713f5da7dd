/*
 * Drives the number search screen. Picking a country in the spinner sets the dialling prefix, and
 * typing a number fills the location, operator and type labels while the type label stays hidden.
 */
package and.p2l.lib.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import and.phone2location.R;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NumberSearchFragmentTest {
    private static String text(SearchActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void countryAndNumberShowLocationOperatorAndType() {
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Spinner countries = activity.findViewById(R.id.country_spinner);
        String[] names = activity.getResources().getStringArray(R.array.countries);
        // The position is looked up by name in the countries resource array, not hard-coded.
        countries.setSelection(Arrays.asList(names).indexOf("USA"));
        // Lets the selection listener run before the prefix is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("+1", text(activity, R.id.number_prefix));

        EditText number = activity.findViewById(R.id.number);
        assertEquals("", text(activity, R.id.ml));
        // The labels are read straight after setText with no idle, so they must update on the text
        // change itself.
        number.setText("2025550100");
        // Without the hidden data every part resolves to "Unknown", which the labels hide.
        assertEquals("Location : ", text(activity, R.id.location));
        assertEquals("Operator : ", text(activity, R.id.operator));
        assertEquals("Type : ", text(activity, R.id.ml));
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.ml).getVisibility());

        // Empty input resolves nothing and leaves the labels as they are.
        number.setText("");
        assertEquals("Type : ", text(activity, R.id.ml));
    }
}
