/*
 * Holds the one contact-actions toolbar for a list and tracks which row shows it. inflateToolbar
 * has to run before any row shows the toolbar, because setToolbarVisible uses both toolbarLayout
 * and contactToolbar. Rows hook up their profile picture through bindClickTarget and attachTag; a
 * tap shows the toolbar and selects that row when its container is hidden, or hides it and resets
 * selectedPosition to -1 otherwise.
 */
package and.p2l.lib.ui.helper;

import and.phone2location.R;
import and.p2l.lib.utils.UiUtils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.albevex.base.ui.widget.CustomButton;
import com.albevex.base.ui.widget.OptionalInt;

public final class ContactToolbarController implements View.OnClickListener {
	ContactActionsHolder contactToolbar;
	ViewGroup toolbarLayout;
	
	/**
	 * -1 means no row is expanded; otherwise the itemPosition of the expanded row, checked again
	 * on every bind.
	 */
	public int selectedPosition = -1;
	
	public final void inflateToolbar(final Context context) {
		final LayoutInflater inflater = LayoutInflater.from(context);
		// Inflated with no parent so that a row can attach it later.
		this.toolbarLayout = (ViewGroup) inflater.inflate(R.layout.toolbar_contact, null);
		
		int primaryColor = UiUtils.getThemeColor(context, R.attr.colorPrimary);
		// The buttons show icons only and take the theme's primary color.
		this.contactToolbar = new ContactActionsHolder(toolbarLayout, 3, inflater.getContext(), null, CustomButton.ButtonLabelMode.ICON_ONLY, new OptionalInt(primaryColor));
	}
	
	
	public final void bindClickTarget(ImageView profilePic) {
		if(profilePic != null) {
			profilePic.setOnClickListener(this);
		}
	}
	
	public static void attachTag(ImageView profilePic, ContactRowHolder rowHolder) {
		if(profilePic != null) {
			profilePic.setTag(rowHolder);
		}
	}
	
	@Override
	public final void onClick(View v) {
		if(v.getId() == R.id.profile_pic) {
			Object tag = v.getTag();
			// The tag is expected to be the ContactRowHolder set by attachTag; a view with no tag
			// is ignored.
			ContactRowHolder rowHolder = (ContactRowHolder)tag;
			if(rowHolder != null) {
				boolean hidden = rowHolder.toolbarContainer.getVisibility() == View.GONE; 
                if(hidden) {
                    selectedPosition = rowHolder.itemPosition;
                }
                else {
                	selectedPosition = -1;
                }
                rowHolder.setToolbarVisible(hidden);
			}
		}
	}
	
}
