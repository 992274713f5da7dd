/*
 * Draws the image through a mask drawable and then paints a border drawable over it. Each drawable
 * comes from the BezelImageView styleable attributes, at index 0 for the mask and index 1 for the
 * border, and falls back to bezel_mask or bezel_border. setFrame gives both drawables the view's
 * size and caches the bounds that onDraw uses for its layers, so drawing relies on a frame having
 * been set first. drawableStateChanged passes the view's state on to whichever drawable is
 * stateful and redraws.
 */
package and.p2l.lib.ui.widget;

import and.phone2location.R;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class BezelImageView extends ImageView {

	/**
	 * SRC_ATOP keeps the source only where the destination already has pixels, so the image shows
	 * only where the mask was drawn.
	 */
	private Paint maskPaint;
	private Paint layerPaint;

	private Rect bounds;
	private RectF boundsF;

	private Drawable maskDrawable;
	private Drawable borderDrawable;

	public BezelImageView(final Context context) {

		this(context, null);
	}

	public BezelImageView(final Context context, final AttributeSet attrs) {

		this(context, attrs, 0);
	}

	public BezelImageView(final Context context, final AttributeSet attrs,
			final int defStyle) {
		super(context, attrs, defStyle);

		final TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.BezelImageView, defStyle, 0);

		maskDrawable = a.getDrawable(0);
		if (maskDrawable == null)
			maskDrawable = getResources().getDrawable(R.drawable.bezel_mask);

		// Registering the view as callback lets each drawable ask this view to redraw when the
		// drawable changes.
		maskDrawable.setCallback(this);

		borderDrawable = a.getDrawable(1);
		if (borderDrawable == null)
			borderDrawable = getResources().getDrawable(R.drawable.bezel_border);

		borderDrawable.setCallback(this);

		a.recycle();

		maskPaint = new Paint();
		maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));

		layerPaint = new Paint();
	}

	@Override
	protected boolean setFrame(final int l, final int t, final int r,
			final int b) {

		final boolean changed = super.setFrame(l, t, r, b);

		// Local coordinates start at 0; for example, a frame from l=10 to r=110 gives a width of
		// 100.
		bounds = new Rect(0, 0, r - l, b - t);
		boundsF = new RectF(bounds);

		borderDrawable.setBounds(bounds);
		maskDrawable.setBounds(bounds);

		return changed;
	}

	@Override
	protected void onDraw(final Canvas canvas) {

		// 12: alpha layer and full color layer save flags
		final int sc = canvas.saveLayer(boundsF, layerPaint,
				12);

		// The mask goes into the outer layer first; the image is then drawn in an inner layer that
		// is composited with maskPaint. restoreToCount(sc) pops both layers at once, and the
		// border is drawn afterwards, outside the mask.
		maskDrawable.draw(canvas);
		canvas.saveLayer(boundsF, maskPaint, 0);
		super.onDraw(canvas);
		canvas.restoreToCount(sc);

		borderDrawable.draw(canvas);
	}

	@Override
	protected void drawableStateChanged() {

		super.drawableStateChanged();

		// A stateful drawable can change its look for states such as pressed; invalidate repaints
		// with the new state.
		if (borderDrawable.isStateful())
			borderDrawable.setState(getDrawableState());

		if (maskDrawable.isStateful())
			maskDrawable.setState(getDrawableState());

		invalidate();
	}
}
