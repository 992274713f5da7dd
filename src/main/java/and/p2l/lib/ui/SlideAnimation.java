/*
 * Slides a view in or out over 500 ms by animating its LinearLayout bottom margin from its current
 * value toward either zero or minus the view's height.
 */
package and.p2l.lib.ui;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.LinearLayout;

public final class SlideAnimation extends Animation {

	private LinearLayout.LayoutParams layoutParams;
	private int targetMargin;
	private int originalMargin;
	private View target;
	private boolean wasVisible = false;
	private boolean finished = false;

	public SlideAnimation(final View toChange) {
		setDuration(500);
		target = toChange;
		// The view's layout params must be LinearLayout.LayoutParams, or this cast throws.
		layoutParams = (LinearLayout.LayoutParams)toChange.getLayoutParams();
		wasVisible = (toChange.getVisibility() == View.VISIBLE);
		originalMargin = layoutParams.bottomMargin;

		// A zero margin slides to minus the height and any other margin slides back to 0; for
		// example, height 120 and margin 0 give a target of -120. The height is read here, so a
		// view not yet measured (height 0) does not move.
		targetMargin = originalMargin == 0 ? 0-toChange.getHeight() : 0;

		// The view is made visible at once so it can be seen while it slides.
		target.setVisibility(View.VISIBLE); // mark as visible

	}

	/** {@inheritDoc} */
	@Override
	protected final void applyTransformation(final float interpolatedTime, final Transformation t) {
		super.applyTransformation(interpolatedTime, t);
		if (interpolatedTime < 1f) { // running
			// Linear step from the start margin: at time 0.5, going from 0 toward -120, the margin
			// is -60.
			layoutParams.bottomMargin = originalMargin + (int)((targetMargin - originalMargin) * interpolatedTime);
			target.requestLayout();

		} else if (!finished) { //completed
			layoutParams.bottomMargin = targetMargin;
			target.requestLayout();
			// hide if it was visible before the animation
			if (wasVisible)
				target.setVisibility(View.GONE);

			// finished makes the final margin and the GONE switch happen only once, even if the
			// call is repeated at time 1; a view that was hidden at construction ends up visible.
			finished = true;
		}
	}
}
