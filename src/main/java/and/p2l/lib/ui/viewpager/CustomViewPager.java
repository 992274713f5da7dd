package and.p2l.lib.ui.viewpager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager that records where a touch went down, to tell swipe direction at the first and last
 * page. Interception is always left to ViewPager.
 */
public class CustomViewPager extends ViewPager {

	float downX;
	EdgeListener edgeListener;

	public interface EdgeListener {
	};
	
	public CustomViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomViewPager(Context context) {
		super(context);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		final float x = event.getX();

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = x;
			break;

		case MotionEvent.ACTION_MOVE:
			// downX < x means a rightward swipe. These branches only classify the gesture and
			// change nothing.
			if (downX < x && getCurrentItem() == 0) {
				// Swiping right on the left most item; nothing is notified
			} else if (downX > x
					&& getCurrentItem() == getAdapter().getCount() - 1) {
				// Swiping left on the right most item; nothing is notified
			}
			
			break;
			
		case MotionEvent.ACTION_UP:
			if (downX > x
					&& getCurrentItem() == getAdapter().getCount() - 1) {
				// Swiping left on the right most item; nothing is notified
			}
			
			break;
			
		}

		return super.onInterceptTouchEvent(event);
	}

}
