package and.p2l.lib.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import and.p2l.lib.R;

import com.viewpagerindicator.TabPageIndicator;

/**
 * Tab indicator whose labels are CustomTextView subclasses, so tabs use the app font.
 */
public class CustomTabPageIndicator extends TabPageIndicator {
	
	public CustomTabPageIndicator(Context context) {
		super(context, null);
	}
	
	public CustomTabPageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Returns the index of the given tab view.
	 */
	@Override
	protected final int a(View tabView) {
		// Valid only for views built by the method below; any other view type fails the cast.
		return ((TabLabel)tabView).getIndex();
	}

	/**
	 * Creates a tab label and adds it to the tab layout.
	 */
	@Override
	protected final void a(int index, CharSequence text, int iconResId) {
		TabLabel textView = new TabLabel(getContext());
		textView.index = index;
		textView.setFocusable(true);
		textView.setOnClickListener(a);
		textView.setText(text);

		// An icon id of 0 means no icon. A nonzero id is drawn left of the text.
		if (iconResId != 0) {
			textView.setCompoundDrawablesWithIntrinsicBounds(iconResId, 0, 0, 0);
		}
		
		// Each tab gets zero width with weight 1, so tabs share the row equally; for example,
		// three tabs each take a third.
		b_3.addView(textView, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
	}
	
    /**
	 * to set custom font
	 */
    private final class TabLabel extends CustomTextView {
    	private int index;
    	
		/**
		 * Passes the indicator's tab style attribute so labels take the library's tab look.
		 */
		public TabLabel(Context context) {
			//Set default style
        	super(context, null, R.attr.vpiTabPageIndicatorStyle);
		}

		@Override
		public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			// Re-measure if we went beyond our maximum size.
	        if (c > 0 &&
	                getMeasuredWidth() > c) {
	            super.onMeasure(MeasureSpec.makeMeasureSpec(c, MeasureSpec.EXACTLY),
	                    heightMeasureSpec);
	        }
		}

		public final int getIndex() {
			return index;
		}
   
    }

}
