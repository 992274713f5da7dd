/*
 * TextView that applies the font from FontHelper.applyFont when built with XML attributes; the
 * context-only constructor skips it. The setTypeface override passes its arguments straight to
 * TextView.
 */
package and.p2l.lib.ui.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class CustomTextView extends TextView {
	public CustomTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		Typefaces.FontHelper.applyFont(context, attrs, this);
	}

	public CustomTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		Typefaces.FontHelper.applyFont(context, attrs, this);
	}
	
	public CustomTextView(Context context) {
		super(context);
	}
	
	@Override
	public void setTypeface(Typeface tf, int style) {
		
		super.setTypeface(tf, style);

	}

}
