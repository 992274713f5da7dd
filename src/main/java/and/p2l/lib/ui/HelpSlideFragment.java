/*
 * Shows one help slide image, chosen from the five-entry slideImages table by the "position"
 * argument.
 */
package and.p2l.lib.ui;

import and.phone2location.R;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * Shows one image of the help slides.
 */
public final class HelpSlideFragment extends Fragment {

	/**
	 * Indexed by slide position; a position outside 0 to 4 makes onCreateView throw
	 * ArrayIndexOutOfBoundsException.
	 */
	public static int[] slideImages = { R.drawable.ks_help_slide1,
			R.drawable.ks_help_slide2, R.drawable.ks_help_slide3,
			R.drawable.ks_help_slide4, R.drawable.ks_help_slide5 };

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, final Bundle savedInstanceState) {

		ViewGroup result = (ViewGroup) inflater.inflate(
				R.layout.fragment_help_slide, null);
		Bundle args = getArguments();
		// Without arguments, or without the key, index 0 is used and the first slide is shown.
		int position = 0;
		if (args != null)
			position = args.getInt("position");

		ImageView slideImage = (ImageView) result.findViewById(R.id.slideImage);
		slideImage.setImageResource(slideImages[position]);

		return result;
	}

}
