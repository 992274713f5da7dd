/*
 * A check-box preference whose title and summary views get the bundled font each time the row is
 * bound, in the light style when its XML requests it.
 */
package com.albevex.base.ui.widget;

import android.content.Context;
import android.preference.CheckBoxPreference;
import android.util.AttributeSet;
import android.view.View;

public class CustomCheckBoxPreference extends CheckBoxPreference {

    CustomAttributes attributes;

    public CustomCheckBoxPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        attributes = CustomAttributes.create(context, attrs);
    }

    public CustomCheckBoxPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        attributes = CustomAttributes.create(context, attrs);
    }

    public CustomCheckBoxPreference(Context context) {
        super(context);
        attributes = CustomAttributes.create(context, null);
    }

    @Override
    protected void onBindView(View view) {
        // super binds first, so the title and summary views exist and hold their text when the
        // font is applied.
        super.onBindView(view);

        // Built in code without attrs, the defaults apply (no light font).
        attributes.applyToView(view);
    }
}
