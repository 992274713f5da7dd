package and.p2l.lib.ui.widget;

import and.phone2location.R;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SeekBar;

/**
 * A SliderPreference, extended from DialogPreference.
 * 
 * Uses a slider_preference_dialog.xml layout for the dialog. Persists a 
 * floating point value between 0 and 1.
 */
public class SliderPreference extends DialogPreference {

	/** Progress level, set by user in the SeekBar. */
	protected int progress;
	/** Actual current value. */
	protected float value;
	/** The per-level custom labels, from the attributes. */
	protected CharSequence[] entries;
	
	/**
	 * Constructor, for custom inflation and runtime instances.
	 * 
	 * @param context context in which the preference runs
	 * @param attrs set of attributes from which various flags can be read
	 */
	public SliderPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		initFromAttributes(context, attrs);
	}
	
	/**
	 * Constructor, for layout inflation with a default style resource.
	 * 
	 * @param context context in which the preference runs
	 * @param attrs set of attributes from which various flags can be read
	 * @param defStyle default style resource id, or 0
	 */
	public SliderPreference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initFromAttributes(context, attrs);
	}

	/**
	 * Read the attributes defined in the preference declaration from XML.
	 * 
	 * @param context context in which the preference runs
	 * @param attrs set of attributes from which various flags can be read
	 */
	private void initFromAttributes(Context context, AttributeSet attrs) {
		setDialogLayoutResource(R.layout.slider_preference_dialog);
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.SliderPreference);
		try {
			// Entries are optional. If reading them fails, entries stays null and the summary
			// falls back to the normal text.
			entries = a.getTextArray(0);
		} catch (Exception e) { }
		a.recycle();
	}

	@Override
	protected Object onGetDefaultValue(TypedArray a, int index) {
		// read the float value from XML
		return a.getFloat(index, 0f);
	}

	@Override
	protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
		// the initial value the Slider is at, restore from persisted value or set default
		setValue(restoreValue ? getPersistedFloat(value) : (Float) defaultValue);
	}

	@Override
	public CharSequence getSummary() {
		CharSequence summary;
		if (entries != null && entries.length > 0) {
			// The entries split [0,1] into equal bands. Value 0.5 with 4 entries gives index 2,
			// and 1.0 gives 4, which is clamped to 3.
			int index = Math.min((int) (value * entries.length), entries.length-1);
			summary = entries[index];
		} else {
			summary = super.getSummary();
		}
		return summary;
	}

	@Override
	public void setSummary(CharSequence summary) {
		super.setSummary(summary);
		// A fixed summary turns off the per-level labels.
		entries = null;
	}

	@Override
	public void setSummary(int resId) {
		try {
			// The id is tried as a string array first. If it is not one, it is used as a plain
			// summary string.
			entries = getContext().getResources().getStringArray(resId);
		} catch (Exception e) {
			super.setSummary(resId);
		}
	}

	/**
	 * Set the value.
	 * 
	 * @param newValue clamped to the range [0..1]
	 */
	private void setValue(float newValue) {
		// The value is stored even when it has not changed. notifyChanged runs only on a real
		// change, which refreshes the summary.
		newValue = Math.max(0f, Math.min(newValue, 1f));
		if (shouldPersist()) {
			persistFloat(newValue);
		}
		if (newValue != value) {
			value = newValue;
			notifyChanged();
		}
	}
	
	@Override
	protected View onCreateDialogView() {
		// The slider has 10000 steps, so value 0.25 becomes progress 2500.
		progress = (int) (value * 10000f);
		View view = super.onCreateDialogView();
		SeekBar seekBar = (SeekBar) view.findViewById(R.id.slider_preference_seekbar);
		seekBar.setMax(10000);
		seekBar.setProgress(progress);
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			public void onStopTrackingTouch(SeekBar seekBar) {}
			public void onStartTrackingTouch(SeekBar seekBar) {}
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				if (fromUser) {
					// Only moves made by the user are kept. They take effect when the dialog
					// closes.
					SliderPreference.this.progress = progress;
				}
			}

		});
		return view;
	}

	@Override
	protected void onDialogClosed(boolean positiveResult) {
		// Progress 2500 becomes 0.25. A cancelled dialog, or a change listener that returns false,
		// leaves the value as it was.
		float newValue = progress / 10000f;
		if (positiveResult && callChangeListener(newValue))
			setValue(newValue);
		super.onDialogClosed(positiveResult);
	}
}
