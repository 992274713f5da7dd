/*
 * Shows one location row with the location name, its entry count and a letter tile built from the
 * name. The constructor calls setView to cache the three views, and bind fills them from a
 * LocationEntry.
 */
package and.p2l.lib.ui.helper;

import and.phone2location.R;
import and.p2l.lib.entry.LocationEntry;
import and.p2l.lib.utils.ProfilePicHolder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.albevex.base.drawable.avatar.lettertile.LetterTileLoader;
import com.albevex.base.drawable.avatar.lettertile.LetterTileRequest;

public final class LocationCountHolder extends ContactRowBase {

    TextView locationView, countView;
    ImageView letterTile;

    public LocationCountHolder(View view) {
	super(0);

	setView(view);
    }

    @Override
    public void setView(View view) {
	super.setView(view);

	locationView = (TextView) view.findViewById(R.id.location);
	countView = (TextView) view.findViewById(R.id.count);
	letterTile = (ImageView) view.findViewById(R.id.letter_tile);

    }

    @Override
    public void bind(Object item, int position) {
	super.bind(item, position);

	if (item != null) {
	    // The cast is unchecked, so this holder must only be bound to LocationEntry items or null;
	    // null leaves the previous row's text in place.
	    final LocationEntry locationEntry = (LocationEntry) item;

	    final String location = locationEntry.getLocationName();

	    locationView.setText(location);
	    countView.setText(locationEntry.totalEntries);
	    // The tile's minimum size is three quarters of the values from getInstance(). For example,
	    // 100 becomes 75, with the fraction truncated.
	    letterTile.setMinimumWidth((int) (ProfilePicHolder.getInstance().width * 0.75));
	    letterTile.setMinimumHeight((int) (ProfilePicHolder.getInstance().height * 0.75));
	    // The name fills both text arguments, so two rows with the same location get the same
	    // tile.
	    LetterTileRequest letter = new LetterTileRequest(location, location, true);
	    LetterTileLoader.load(letterTile, letter);

	}
    }

}
