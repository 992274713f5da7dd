package com.albevex.base.ui.widget;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;

/**
 * Preference whose title and summary get the XML light-font setting.
 */
public class CustomPreference extends Preference {

	CustomAttributes attributes;

	public CustomPreference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs);
		attributes = CustomAttributes.create(context, attrs);
	}

	public CustomPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		attributes = CustomAttributes.create(context, attrs);
	}

	public CustomPreference(Context context) {
		super(context);
	}

	@Override
	protected void onBindView(View view) {
		super.onBindView(view);

		// attributes is set only by the constructors that take attrs.
		attributes.applyToView(view);
	}
}
