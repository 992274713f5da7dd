/*
 * A plain preference whose row title and summary are restyled with the bundled font each time the
 * row view is bound.
 */
package com.albevex.base.ui.widget;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;

public class CustomPreference extends Preference {

	CustomAttributes attributes;

	public CustomPreference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		attributes = CustomAttributes.create(context, attrs);
	}

	public CustomPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		attributes = CustomAttributes.create(context, attrs);
	}

	public CustomPreference(Context context) {
		super(context);
		attributes = CustomAttributes.create(context, null);
	}

	@Override
	protected void onBindView(View view) {
		// super binds first, so the title and summary views are present for the font.
		super.onBindView(view);

		// Built in code without attrs, the defaults apply (no light font).
		attributes.applyToView(view);
	}
}
