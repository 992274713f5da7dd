/*
 * Plain AppCompat activity whose onCreate only sets the verify_number layout as its content; it
 * holds no state or logic of its own.
 */
package and.p2l.lib.ui;

import and.phone2location.R;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class VerifyNumberActivity extends AppCompatActivity {


  /** {@inheritDoc} */
  @Override
  protected void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.verify_number);
  }

}
