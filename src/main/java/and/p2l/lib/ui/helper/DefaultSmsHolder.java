/*
 * Shows a header row asking the user to make this app the default SMS app, with a button to do so
 * and a close button. setView caches the info text and both buttons and registers this holder for
 * their clicks. onClick then either hides the row or passes the stored fragment to
 * DefaultSmsHelper.
 */
package and.p2l.lib.ui.helper;

import and.phone2location.R;

import android.app.ListFragment;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.albevex.base.ui.ListItemHolder;
import com.albevex.core.libs.smsmanager.DefaultSmsHelper;

public final class DefaultSmsHolder extends ListItemHolder implements
	View.OnClickListener {

    TextView infoView;
    public Button setDefaultButton;
    Button closeButton;
    ListFragment fragment;

    /**
     * fragment is assigned after setView; that order works because setView never reads it, and
     * only onClick does.
     */
    public DefaultSmsHolder(View view, ListFragment fragment) {
	super(0);
	setView(view);

	this.fragment = fragment;
    }

    /**
     * Both buttons must exist in the layout, since their listeners are set without a null check.
     */
    @Override
    public void setView(View view) {
	super.setView(view);

	infoView = (TextView) view.findViewById(R.id.info);
	setDefaultButton = (Button) view.findViewById(R.id.set_as_default);
	closeButton = (Button) view.findViewById(R.id.close);
	setDefaultButton.setOnClickListener(this);
	closeButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
	// Close only hides the header for this holder. The default-SMS request goes through the
	// fragment, so its answer reaches the fragment's onActivityResult (request code 0).
	int id = v.getId();
	if (id == R.id.close)
	    itemView.setVisibility(View.GONE);
	else if (id == R.id.set_as_default)
	    DefaultSmsHelper.getInstance().requestDefaultSms(
		    (Object) fragment);
    }

}
