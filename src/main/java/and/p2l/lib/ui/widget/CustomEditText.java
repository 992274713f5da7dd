/*
 * EditText that applies the font from Typefaces.FontHelper.applyFont using its XML attributes; the
 * context-only constructor has no attributes and skips that step.
 */
package and.p2l.lib.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class CustomEditText extends EditText {
	public CustomEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		Typefaces.FontHelper.applyFont(context, attrs, this);
	}

	public CustomEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		Typefaces.FontHelper.applyFont(context, attrs, this);
	}
	
	public CustomEditText(Context context) {
		super(context);
	}
	

}
