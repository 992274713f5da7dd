/*
 * Preference category whose header title goes through FontHelper.applyFontToChild with true each
 * time its view is bound, after the base class has bound the view.
 */
package and.p2l.lib.ui.widget;

import android.content.Context;
import android.preference.PreferenceCategory;
import android.util.AttributeSet;
import android.view.View;

public class CustomPreferenceCategory extends PreferenceCategory {

	public CustomPreferenceCategory(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	public CustomPreferenceCategory(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomPreferenceCategory(Context context) {
		super(context);
	}
	
	@Override
	protected void onBindView(View view) {
		super.onBindView(view);
		Typefaces.FontHelper.applyFontToChild(view, android.R.id.title, true);
	}
	
}
