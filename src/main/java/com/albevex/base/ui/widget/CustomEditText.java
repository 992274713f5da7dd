/*
 * An edit text that reads CustomAttributes from XML to set its font and tint its XML compound
 * drawables. It then tints any compound drawables set later through the two overridden setters.
 * When built without attrs, attributes stays null and both setters pass drawables through
 * unchanged.
 */
package com.albevex.base.ui.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;

public class CustomEditText extends AppCompatEditText {
    public CustomEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        attributes = CustomAttributes.createForText(context, attrs, this);
    }

    public CustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);

        attributes = CustomAttributes.createForText(context, attrs, this);
    }

    public CustomEditText(Context context) {
        super(context);
    }

    /**
     * Assigned only after the superclass constructor returns, so it is null while that constructor
     * sets the XML drawables; createForText tints those instead.
     */
    CustomAttributes attributes;

    @Override
    public void setCompoundDrawablesWithIntrinsicBounds(@Nullable Drawable left, @Nullable Drawable top,
                                                        @Nullable Drawable right, @Nullable Drawable bottom) {
        if (attributes != null && attributes.isTinted()) {
            // The drawables go into a new array in left, top, right, bottom order; null slots stay
            // empty.
            Drawable drawables[] = attributes.tintDrawables(new Drawable[]{left, top, right, bottom});
            if (drawables != null) {
                left = drawables[0];
                top = drawables[1];
                right = drawables[2];
                bottom = drawables[3];
            }
        }

        super.setCompoundDrawablesWithIntrinsicBounds(left, top, right, bottom);
    }

    @Override
    public void setCompoundDrawables(@Nullable Drawable left, @Nullable Drawable top,
                                     @Nullable Drawable right, @Nullable Drawable bottom) {
        if (attributes != null && attributes.isTinted()) {
            Drawable drawables[] = attributes.tintDrawables(new Drawable[]{left, top, right, bottom});
            if (drawables != null) {
                left = drawables[0];
                top = drawables[1];
                right = drawables[2];
                bottom = drawables[3];
            }
        }

        super.setCompoundDrawables(left, top, right, bottom);
    }
}
