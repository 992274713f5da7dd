/*
 * Checkbox preference that restyles its row each time its view is bound. After super.onBindView
 * has filled the row, the title goes through FontHelper.applyFontToChild with true and the summary
 * with false.
 */
package and.p2l.lib.ui.widget;

import android.content.Context;
import android.preference.CheckBoxPreference;
import android.util.AttributeSet;
import android.view.View;

public class CustomCheckBoxPreference extends CheckBoxPreference {

	public CustomCheckBoxPreference(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	public CustomCheckBoxPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomCheckBoxPreference(Context context) {
		super(context);
	}
	
	@Override
	protected void onBindView(View view) {
		super.onBindView(view);
		Typefaces.FontHelper.applyFontToChild(view, android.R.id.title, true);
		Typefaces.FontHelper.applyFontToChild(view, android.R.id.summary, false);
	}
	
}
