package com.albevex.base.ui.widget;

import android.content.Context;
import android.preference.ListPreference;
import android.util.AttributeSet;
import android.view.View;

/**
 * List preference whose title and summary get the XML light-font setting.
 */
public class CustomListPreference extends ListPreference {

	CustomAttributes attributes;

	public CustomListPreference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs);
		attributes = CustomAttributes.create(context, attrs);
	}

	public CustomListPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		attributes = CustomAttributes.create(context, attrs);
	}

	public CustomListPreference(Context context) {
		super(context);
	}

	@Override
	protected void onBindView(View view) {
		super.onBindView(view);

		// attributes is set only by the constructors that take attrs.
		attributes.applyToView(view);
	}
}
