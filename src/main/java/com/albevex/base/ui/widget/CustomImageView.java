/*
 * An image view that tints its images with the XML tint colour. The XML image is tinted by
 * createForImage, and images set later are tinted in setImageDrawable.
 */
package com.albevex.base.ui.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class CustomImageView extends ImageView {
	CustomAttributes attributes;

	public CustomImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		attributes = CustomAttributes.createForImage(context, attrs, this);
	}

	public CustomImageView(Context context, AttributeSet attrs) {
		super(context, attrs);

		attributes = CustomAttributes.createForImage(context, attrs, this);
	}

	public CustomImageView(Context context) {
		super(context);
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		if (attributes != null && attributes.isTinted()) {
			drawable = attributes.tintDrawable(drawable);
		}

		// Passing null leaves the current image in place.
		if (drawable != null) {
			super.setImageDrawable(drawable);
		}
	}
}
