/*
 * An activity that runs only the AppCompat creation step and sets no content view.
 */
package com.albevex.ads.ui;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class InterstitialActivity extends AppCompatActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

}
