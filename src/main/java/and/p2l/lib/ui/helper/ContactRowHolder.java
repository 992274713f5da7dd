/*
 * Binds one contact-list row, either a call entry or an SMS, into its child views. setView looks
 * up the views by id, and any of them may be missing from a given layout. bind takes the number,
 * time, icon and message id from the item, resolves the number once, then fills in the name,
 * photo, location, operator text and logo, date, SMS body and delete button according to viewType.
 * One toolbar layout owned by a ContactToolbarController moves into whichever row's position
 * matches its selectedPosition.
 */
package and.p2l.lib.ui.helper;

import and.phone2location.R;
import and.p2l.lib.app.ApplicationMain;
import and.p2l.lib.app.ServiceExecutePendingTasks;
import and.p2l.lib.calls.ContactCache;
import and.p2l.lib.entry.CallEntry;
import and.p2l.lib.resolve.ResolveNumbersTask;
import and.p2l.lib.utils.OperatorLogoHolder;
import and.p2l.lib.utils.ProfilePicHolder;
import and.p2l.lib.utils.UiUtils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.albevex.base.image.loader.PhotoLoader;
import com.albevex.core.libs.smsmanager.SmsMessageData;
import com.albevex.core.util.DateFormatter;
import com.albevex.core.util.ServiceLauncher;
import com.albevex.libs.resolvenumbers.CountryCodes;
import com.albevex.libs.resolvenumbers.ResolvedNumber;

public final class ContactRowHolder extends ContactRowBase {
	
	TextView nameView;
	TextView numberView;
	TextView locationView;
	TextView smsMessageView;
	public ImageView profilePic;
	
	ImageView operatorPic;
	TextView operatorView;
	TextView identifierView;
	TextView operatorFullView;
	TextView dateTimeView;
	
	public LinearLayout toolbarContainer;
	
	/**
	 * Shared by every row and read only during bind for view types 5 and 6, so a change shows only
	 * after rows are bound again.
	 */
	public static boolean deleteButtonsVisible = false;
	
	/**
	 * Counts the fields filled by the last bind: the name when its view exists and the location
	 * when it is shown; reset to 0 on each bind of a non-null item.
	 */
	public int boundFieldCount = 0;
	
	ContactToolbarController toolbarListener;
	/**
	 * Static, so the 30-second limit on starting the pending-task service applies across all rows,
	 * not per row.
	 */
	static long lastLookupTime;
	
	
	/**
	 * setView runs before the controller is stored, so the views are looked up even when the
	 * controller is null.
	 */
	public ContactRowHolder(View view, int viewType, ContactToolbarController toolbarController) {
		super(viewType);
		
		setView(view);
		this.toolbarListener = toolbarController;
	}

	@Override
	public final void setView(View view) {
		super.setView(view);

		this.nameView = (TextView) view.findViewById(R.id.name_or_number);
		this.numberView = (TextView) view.findViewById(R.id.number);
		this.locationView = (TextView) view.findViewById(R.id.location);
		this.profilePic = (ImageView) view.findViewById(R.id.profile_pic);
		this.operatorPic = (ImageView) view.findViewById(R.id.operator_pic);
		this.operatorView = (TextView) view.findViewById(R.id.operator);
		this.operatorFullView = (TextView) view.findViewById(R.id.operator_full);
		this.dateTimeView = (TextView) view.findViewById(R.id.date_time);
		this.smsMessageView = (TextView) view.findViewById(R.id.sms_message);
		this.identifierView = (TextView) view.findViewById(R.id.identifier);
		this.toolbarContainer = (LinearLayout) view.findViewById(R.id.toolbar_contacts_container);
	}
	
	@Override
	public final void bind(Object item, int position) {
		super.bind(item, position);
		
		// A null item returns before any field is reset, so the row keeps what the previous bind
		// wrote.
		if(item == null) {
			return;
		}
		this.boundFieldCount = 0;
		
		if(profilePic != null) {
			// Types 8 and 4 first get the blue placeholder; the photo load further down may
			// replace it.
			boolean showDrawable = viewType == 8 || viewType == 4;
			
			if(showDrawable) {
				Resources res = ApplicationMain.appContext.getResources();
				Drawable drawable = res.getDrawable(R.drawable.js_profile_pic_blue);
				profilePic.setImageDrawable(drawable);
			}
		}
		
		String fullNumber = null;
		long callCreationTime = 0;
		int iconResource = 0;
		int messageId = 0;
		
		// Only these two item types supply a number; any other item leaves fullNumber null and
		// returns below.
		if(item instanceof CallEntry) {
			CallEntry callEntry = (CallEntry) item;
			fullNumber = callEntry.phoneNumber;
			callCreationTime = callEntry.callTime;
			
			iconResource = callEntry.getTypeIcon();
			messageId = callEntry.rowId;
		}
		else if(item instanceof SmsMessageData) {
			SmsMessageData smsMessage = (SmsMessageData) item;
			fullNumber = smsMessage.phoneNumber;
			callCreationTime = smsMessage.date;
			
			iconResource = smsMessage.getIconResource();
			
			messageId = smsMessage.localId;
		}
		
		
		// A missing or empty number stops the bind after the placeholder step.
		if(fullNumber == null || fullNumber.equals("")) {
			return;
		}
		
		// Hide the view that this row type does not use
		int hiddenViewId = 0;
		// Type 3 hides the location, types 7 and 8 hide nothing, and every other type hides the
		// number view.
		if(viewType == 3) {
			hiddenViewId = R.id.location;
		}
		else if(viewType != 7 && viewType != 8) {
			hiddenViewId = R.id.number;
		}
		if(hiddenViewId != 0) {
			View hiddenView = itemView.findViewById(hiddenViewId);
			if(hiddenView != null) {
				hiddenView.setVisibility(View.GONE);
			}
		}
		
		ResolveNumbersTask.getInstance();
		// The result can be null, and each later step that reads it checks for that.
		ResolvedNumber resolvedNumber = ResolveNumbersTask.resolveNumber(fullNumber, true);
		
		if(numberView != null) {
			this.numberView.setText(fullNumber);
		}
		
		// The cached name is used both as the row text and as the label for the photo tile.
		String cachedName = ContactCache.getDisplayName(fullNumber);
		if(nameView != null) {
			this.nameView.setText(cachedName);
			this.boundFieldCount++;
		}
	
        if(profilePic != null) {
        	// The minimum size is 75% of the ProfilePicHolder size, for example 96 by 96 becomes
        	// 72 by 72.
        	profilePic.setMinimumWidth((int) (ProfilePicHolder.getInstance().width * 0.75));
    		profilePic.setMinimumHeight((int) (ProfilePicHolder.getInstance().height * 0.75));
            PhotoLoader.TileInfo tileInfo = new PhotoLoader.TileInfo(cachedName, cachedName, true);
            ViewGroup vg = (ViewGroup)profilePic.getParent();
            Context context = vg.getContext();
            long contactId = ContactCache.getContactId(fullNumber);
            // Any exception from the photo lookup or load is printed and the rest of the bind
            // still runs.
            try {
                Uri photoURI = ContactCache.getPhotoUri(Long.valueOf(contactId), context);
        		PhotoLoader.getInstance(context).loadPhoto(profilePic, photoURI, tileInfo, PhotoLoader.DEFAULT_AVATAR);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
		
		if(viewType != 7 && viewType != 8) {
			if(numberView != null) {
				numberView.setVisibility(View.GONE);
			}
			// The item's icon is kept only for view type 1 with a nonzero icon; otherwise the
			// blank icon fills the left slot, for example an SMS row of type 2 gets ks_empty_48.
			if(iconResource == 0 || viewType != 1) {
				iconResource = R.drawable.ks_empty_48;
			}
			if(locationView != null) {
				locationView.setCompoundDrawablesWithIntrinsicBounds(iconResource, 0, 0, 0);
			}
		}
		else if(numberView != null && resolvedNumber != null) {
			// Types 7 and 8 show the number prefixed by its resolved type, as "type, number".
			numberView.setText(resolvedNumber.getNumberType() + ", " + fullNumber);
		}

		if(locationView != null) {
			if(viewType == 4) {
				locationView.setSingleLine(false);
			}

			if(viewType != 3) {
				if(resolvedNumber != null) {
    				String location = UiUtils.describeNumber(resolvedNumber);
    				// Because && binds tighter than ||, the row shows when the description is
    				// known, or when it has a real call icon and the number has no letters; for
    				// example a type-1 call whose description is "Unknown" shows "---".
    				if(!location.equals("") && !location.equals("Unknown")
    						|| iconResource != R.drawable.ks_empty_48 && !UiUtils.containsLetter(fullNumber)) {
    					locationView.setText(location);
    					locationView.setVisibility(View.VISIBLE);
    					boundFieldCount++;
    					if(location.equals("") || location.equals("Unknown")) {
    						locationView.setText("---");
    					}
    				}
    				else {
    					locationView.setVisibility(View.GONE);
    				}
    			}
				else {
                    locationView.setVisibility(View.GONE);
					long now = System.currentTimeMillis();
					// When resolution fails, the pending-task service is started with
					// skipCheckLastSyncTime false, at most once per 30000 ms.
					if(now - lastLookupTime > 30 * 1000) {
                        ServiceLauncher.startServiceWithExtras(ApplicationMain.appContext, ServiceExecutePendingTasks.class, "skipCheckLastSyncTime", Boolean.valueOf(false));
						lastLookupTime = now;
					}
				}
			}
		}
		
		if(viewType != 5 && viewType != 6) {
			// The operator must be non-null, non-empty, not the literal "null" and pass hasValue;
			// types 5 and 6 leave both operator views untouched.
			if(resolvedNumber != null && resolvedNumber.operator != null && !resolvedNumber.operator.equals("") && !resolvedNumber.operator.equals("null") && UiUtils.hasValue(resolvedNumber.operator)) {
				if(this.operatorFullView != null) {
					operatorFullView.setText(resolvedNumber.operator);
					operatorFullView.setVisibility(View.VISIBLE);
				}
				if(this.operatorView != null) {
					// The short operator view is hidden in both branches, so only the full view
					// ever shows text here.
					operatorView.setVisibility(View.GONE);
				}
			}
	        else {
	        	if(this.operatorFullView != null) {
					operatorFullView.setVisibility(View.GONE);
				}
				if(this.operatorView != null) {
					operatorView.setVisibility(View.GONE);
				}		        	
	        }
		}
	
		if(this.operatorPic != null) {
			// Hidden unless a logo for the operator is found below.
			operatorPic.setVisibility(View.GONE);
			if(resolvedNumber != null) {
				OperatorIconProvider iconProvider = new OperatorIconProvider(resolvedNumber);
				
				// The logo is looked up by the country's three-letter code and the operator name,
				// and is shown only when isCurrent reports false for the returned bitmap.
				String countryAlpha3 = CountryCodes.getInstance().getAlpha3(iconProvider.resolvedNumber.country);

				//Lookup bitmap for resource name to find corresponding bitmap drawable 
				Bitmap bitmap = OperatorLogoHolder.getInstance().getLogo(countryAlpha3, iconProvider.resolvedNumber.operator);
				if(!OperatorLogoHolder.getInstance().isCurrent(bitmap)) {
					operatorPic.setImageBitmap(bitmap);
					operatorPic.setVisibility(View.VISIBLE);
				}
			}
		}
		
		if(dateTimeView != null) {
			// Only types 1 and 6 show the date, formatted with three short formats and one full
			// format.
			if(viewType == 1 || viewType == 6) {
				String value = DateFormatter.formatDate(callCreationTime, DateFormatter.SHORT_FORMAT, DateFormatter.SHORT_FORMAT, DateFormatter.SHORT_FORMAT, DateFormatter.FULL_FORMAT);
				dateTimeView.setText(value);
				dateTimeView.setVisibility(View.VISIBLE);
			}
			else {
				dateTimeView.setVisibility(View.GONE);			
			}
		}

		if(nameView != null) {
			// Rows other than types 7 and 8 put the number-type icon beside the name, or a blank
			// icon when the number did not resolve.
			if(viewType != 7 && viewType != 8) {
				int resId;
				if(resolvedNumber != null) {
					OperatorIconProvider iconProvider = new OperatorIconProvider(resolvedNumber);
					resId = iconProvider.getIconResId();
				}
				else {
					resId = R.drawable.ks_empty_48;
				}
				nameView.setCompoundDrawablesWithIntrinsicBounds(resId, 0, 0, 0);
			}
		}
		
		if(smsMessageView != null) {
			SmsMessageData smsMessage = (SmsMessageData)(item instanceof SmsMessageData ? item : null);
			// The body shows only for SMS items in types 1, 6 and 8.
			boolean hidden = smsMessage == null || !(viewType == 6 || viewType == 1 || viewType == 8);
			if(!hidden) {
				smsMessageView.setText(smsMessage.body);
			}
			smsMessageView.setVisibility(hidden ? View.GONE : View.VISIBLE);
		}
		
		if(viewType == 6) {
			if(messageId != -1) {
				String value = String.valueOf(messageId);
				identifierView.setText(value);
			}
		}
		
		// Only types 5 and 6 touch the delete button, and its visibility follows the shared static
		// flag.
		if(viewType == 5 || viewType == 6) {
			ImageButton deleteButton = (ImageButton) itemView.findViewById(R.id.btn_delete_row);
            if(deleteButton != null) {
                if(ContactRowHolder.deleteButtonsVisible) {
                    deleteButton.setVisibility(View.VISIBLE);
                }
                else {
                    deleteButton.setVisibility(View.GONE);
                }
            }
		}
		
		if(this.toolbarListener != null) {
			// Rows are recycled, so every bind decides again whether this position owns the
			// toolbar and hides the container when it does not.
			setToolbarVisible(this.itemPosition == toolbarListener.selectedPosition);
		}
	}
	
	
    /**
     * One toolbar layout is shared by all rows; showing it removes it from its previous parent and
     * hides that parent, adds it here, then binds this row's data; hiding only hides this row's
     * container.
     */
    public final void setToolbarVisible(boolean visible) {
    	if(visible) {
    		ViewParent parent = this.toolbarListener.toolbarLayout.getParent();
    		// The removal must come first, because Android refuses to add a view that still has a
    		// parent.
    		if(parent != null) {
    			((ViewGroup) parent).removeView(this.toolbarListener.toolbarLayout);
    			((ViewGroup) parent).setVisibility(View.GONE);
    		}

    		toolbarContainer.addView(this.toolbarListener.toolbarLayout, rowParams);
    		// The toolbar receives this row's data with position -1.
    		this.toolbarListener.contactToolbar.bind(itemData, -1);
    	}
    	
		toolbarContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
	
	
	/**
	 * Shared by every row: full width, content height, and all margins set to zero in the static
	 * block below.
	 */
	static LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	
	static {
		rowParams.setMargins(0, 0, 0, 0);
	}
}
