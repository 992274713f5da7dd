/*
 * A list preference whose row title and summary get the bundled font on every bind, in the light
 * style when its XML requests it.
 */
package com.albevex.base.ui.widget;

import android.content.Context;
import android.preference.ListPreference;
import android.util.AttributeSet;
import android.view.View;

public class CustomListPreference extends ListPreference {

	CustomAttributes attributes;

	public CustomListPreference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		attributes = CustomAttributes.create(context, attrs);
	}

	public CustomListPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		attributes = CustomAttributes.create(context, attrs);
	}

	public CustomListPreference(Context context) {
		super(context);
		attributes = CustomAttributes.create(context, null);
	}

	@Override
	protected void onBindView(View view) {
		// The row is bound first, so its text views exist when the font is applied.
		super.onBindView(view);

		// Built in code without attrs, the defaults apply (no light font).
		attributes.applyToView(view);
	}
}
