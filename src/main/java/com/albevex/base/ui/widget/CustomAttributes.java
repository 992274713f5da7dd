/*
 * Reads the CustomView XML attributes of a view, a light-font flag and a tint colour list, and
 * applies them. createForText sets the font and tints the compound drawables. createForImage tints
 * the image drawable. applyToView sets the font on the title and summary views of a bound row. One
 * PorterDuff filter is built lazily from tintColor and reused for every drawable. Code that
 * changes tintColor must clear colorFilter so the filter is rebuilt.
 */
package com.albevex.base.ui.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.albevex.base.R;

/**
 * A helper class to store custom attributes specified in the xml layout.
 * Normally used internally
 */
public class CustomAttributes {
	public ColorStateList tintColors;
	public int tintColor;
	public boolean lightFont = false;
	public PorterDuffColorFilter colorFilter;

	public CustomAttributes(Context context, AttributeSet attrs) {

		TypedArray a = null;

		try {

			a = context.obtainStyledAttributes(attrs, R.styleable.CustomView, 0, 0);
			// Only attributes present in the XML are counted, so absent ones keep their field
			// defaults.
			int count = a.getIndexCount();

			for (int i = 0; i < count; ++i) {

				int attr = a.getIndex(i);

				if (attr == R.styleable.CustomView_isLightFont) {

					lightFont = a.getBoolean(attr, false);

				} else if (attr == R.styleable.CustomView_colorTintDrawables) {
					tintColors = a.getColorStateList(attr);

					// Only the list's default colour is used for tinting; state-specific colours
					// are ignored.
					tintColor = tintColors.getDefaultColor();
				}
			}
		} finally {

			if (a != null) {
				a.recycle();
			}
		}
	}

	public static CustomAttributes create(Context context, AttributeSet attrs) {
		return new CustomAttributes(context, attrs);
	}

	public static CustomAttributes createForImage(Context context, AttributeSet attrs, ImageView view) {
		CustomAttributes attributes = new CustomAttributes(context, attrs);

		// The view's superclass constructor set the XML drawable before the view's attributes
		// field was assigned, so it is tinted here. That field is still null at this point, so the
		// view's own setter does not tint the drawable a second time.
		if (attributes.isTinted()) {
			// ImageView needs to be tinted separately
			Drawable drawable = view.getDrawable();

			if (drawable != null) {
				view.setImageDrawable(attributes.tintDrawable(drawable));
			}
		}

		return attributes;
	}

	public static CustomAttributes createForText(Context context, AttributeSet attrs, TextView view) {
		CustomAttributes attributes = new CustomAttributes(context, attrs);

		applyFont(context, attributes.lightFont, view);

		attributes.applyToText(view);

		return attributes;
	}

	public final void applyToText(TextView view) {
		if (isTinted()) {
			Drawable drawables[] = tintDrawables(view.getCompoundDrawables());
			if (drawables != null) {
				view.setCompoundDrawablesWithIntrinsicBounds(drawables[0], drawables[1], drawables[2], drawables[3]);
			}
		}
	}

	public final void applyToView(View view) {
		// Either lookup may return null; applyFont skips null views.
		TextView textView = (TextView) view.findViewById(android.R.id.title);

		applyFont(view.getContext(), lightFont, textView);

		textView = (TextView) view.findViewById(android.R.id.summary);
		applyFont(view.getContext(), lightFont, textView);
	}

	private static void applyFont(Context context, boolean lightFont,
			TextView textView) {
		if (textView != null && !textView.isInEditMode()) {
			FontManager.instance.applyTo(context, lightFont, textView);
		}
	}

	public final Drawable[] tintDrawables(Drawable[] compoundDrawables) {
		if (tintColors != null && compoundDrawables != null) {
			// Tints the array in place and returns the same array; null entries stay null.
			for (int i = 0; i < compoundDrawables.length; ++i) {
				if (compoundDrawables[i] != null) {
					compoundDrawables[i] = tintDrawable(compoundDrawables[i]);
				}
			}
		}

		return compoundDrawables;
	}

	public final Drawable tintDrawable(Drawable drawable) {
		if (tintColors != null) {
			if (colorFilter == null) {
				colorFilter = new PorterDuffColorFilter(tintColor, PorterDuff.Mode.SRC_ATOP);
			}

			if (drawable != null) {
				// mutate gives this drawable its own state, so other drawables loaded from the
				// same resource are not tinted along with it.
				drawable.mutate().setColorFilter(colorFilter);
				// Alpha is taken from the tint colour, so 0x80FF0000 gives an alpha of 128.
				drawable.setAlpha(Color.alpha(tintColor));
			}
		}

		return drawable;
	}

	public final boolean isTinted() {
		return tintColors != null;
	}
}
