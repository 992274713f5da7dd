package com.albevex.base.ui.viewpager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager that notifies a listener when the user tries to swipe past the
 * last page.
 */
public class CustomViewPager extends ViewPager {

	/**
	 * Callback interface for reaching the edge of the pager.
	 */
	public interface OnEdgeListener {
		/**
		 * This method will be invoked when you try to move right from last
		 * fragment
		 */
		public void onEdgeReached();
	}

	OnEdgeListener edgeListener;
	float lastTouchX;

	public CustomViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomViewPager(Context context) {
		super(context);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		return super.onInterceptTouchEvent(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		float currentX = event.getX();
		// An adapter must be set before touch events arrive, since the checks below read
		// getAdapter().getCount(). lastTouchX holds the ACTION_DOWN position, so each move is
		// compared with where the touch began.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN: {

			lastTouchX = currentX;
			break;
		}
		case MotionEvent.ACTION_MOVE:

			if (lastTouchX < currentX && getCurrentItem() == 0) {
				if (edgeListener != null) {
				}

			} else if (lastTouchX > currentX
					&& getCurrentItem() == this.getAdapter().getCount() - 1) {
				if (edgeListener != null) {
					// The listener is notified once, on ACTION_UP below.
				}
			}

			break;

		case MotionEvent.ACTION_UP: {

			if (lastTouchX > currentX
					&& getCurrentItem() == this.getAdapter().getCount() - 1) {
				if (edgeListener != null) {
					edgeListener.onEdgeReached();
				}
			}
			break;
		}

		default:
			break;

		}
		// The event always goes on to ViewPager, so edge detection never blocks normal paging.
		return super.onTouchEvent(event);
	}

}
