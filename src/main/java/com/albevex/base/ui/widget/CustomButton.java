/*
 * A button whose text and left icon follow a label mode and whose compound drawables are tinted
 * through CustomAttributes. Every path that sets compound drawables ends in the overridden
 * setters, including setTextAndIcon and setTintColor. Those setters tint whenever the XML gave a
 * tint colour. The constructors that read attributes set the font and tint the XML drawables once.
 */
package com.albevex.base.ui.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

public class CustomButton extends AppCompatButton {

    public static final class ButtonLabelMode {
        public static final int TEXT_ONLY = 1, ICON_ONLY = 2, TEXT_AND_ICON = 3;

        private static final int[] MODES = new int[]{TEXT_ONLY, ICON_ONLY, TEXT_AND_ICON};

        protected ButtonLabelMode() {
        }
    }

    CustomAttributes attributes;

    /**
     * Stays 0 unless the three-argument constructor or setLabelMode sets it. Since 0 matches no
     * constant, setTextAndIcon then sets both the text and the icon.
     */
    public int labelMode;

    public CustomButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        labelMode = ButtonLabelMode.TEXT_AND_ICON;

        attributes = CustomAttributes.createForText(context, attrs, this);
    }

    public CustomButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        attributes = CustomAttributes.createForText(context, attrs, this);
    }

    public CustomButton(Context context) {
        // Without attrs, attributes stays null, so no font is applied and the setters never tint.
        super(context);
    }

    /**
     * Optional:- for setting the text and the leading icon
     *
     * @param textId
     * @param iconId
     */
    public final void setTextAndIcon(Context context, int textId, int iconId) {
        if (labelMode != ButtonLabelMode.ICON_ONLY) {
            setText(textId);
        }

        if (labelMode != ButtonLabelMode.TEXT_ONLY) {
            // The overridden setter below tints the icon before it is shown.
            Drawable drawable = context.getResources().getDrawable(iconId);
            this.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        }
    }

    /**
     * sets the LABEL mode for the button
     *
     * @param labelMode TEXT_ONLY/ICON_ONLY/TEXT_AND_ICON
     */
    public final void setLabelMode(int labelMode) {
        // This only clears; switching back to TEXT_AND_ICON restores nothing, so call
        // setTextAndIcon again afterwards.
        this.labelMode = labelMode;
        if (this.labelMode == ButtonLabelMode.TEXT_ONLY) {
            this.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        } else if (this.labelMode == ButtonLabelMode.ICON_ONLY) {
            super.setText("");
        }
    }

    @Override
    public void setCompoundDrawablesWithIntrinsicBounds(@Nullable Drawable left, @Nullable Drawable top,
                                                        @Nullable Drawable right, @Nullable Drawable bottom) {
        // attributes is null while the superclass constructor runs, so XML drawables skip this
        // branch and are tinted by createForText instead.
        if (attributes != null && attributes.isTinted()) {
            // A fresh array is built so that tintDrawables can write its results into it.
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


    /**
     * Changes the tint colour and reapplies it to the compound drawables
     *
     * @param tintColor - ARGB
     */
    public final void setTintColor(int tintColor) {
        // Without an XML tint colour there is no colour list, so the call does nothing.
        if (attributes == null || !attributes.isTinted()) {
            return;
        }

        attributes.tintColor = tintColor;
        // drop the cached filter so it is rebuilt with the new colour
        attributes.colorFilter = null;
        // Re-tints the current compound drawables with a filter rebuilt from the new colour. They
        // pass through the override above, which applies that same filter again.
        attributes.applyToText(this);

    }

}
