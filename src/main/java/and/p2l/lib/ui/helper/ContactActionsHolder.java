/*
 * Binds a row's call, SMS, block, save, share and delete buttons to a call or SMS item and runs
 * the matching action when one is tapped. The constructor registers this holder as the click
 * listener of each button found, and applies the label mode and tint to it. bind copies the item's
 * number, plus the body for SMS, into fields and shows each button only if its action accepts that
 * number. onClick reads those same fields, so a tap acts on the last bound item. After its own
 * action runs, onClick passes the click on to the optional ClickListener.
 */
package and.p2l.lib.ui.helper;

import and.phone2location.R;
import and.p2l.lib.calls.CallBlocker;
import and.p2l.lib.entry.CallEntry;
import and.p2l.lib.utils.actions.BlockToggle;
import and.p2l.lib.utils.actions.ContactCreateAction;
import and.p2l.lib.utils.actions.DialAction;
import and.p2l.lib.utils.actions.ForcedContactAction;
import and.p2l.lib.utils.actions.SmsDeleter;
import and.p2l.lib.utils.actions.SmsViewAction;

import android.content.Context;
import android.view.View;

import com.albevex.base.ui.widget.CustomButton;
import com.albevex.base.ui.widget.OptionalInt;
import com.albevex.core.libs.smsmanager.SmsMessageData;

public final class ContactActionsHolder extends
	ContactRowBase implements View.OnClickListener {

    /**
     * Any of these is null when the layout lacks its id; only deleteButton is null-checked, so
     * bind needs the other five to exist.
     */
    CustomButton callButton, smsButton,  blockButton,saveButton, shareButton,deleteButton;
    Context context;
    /**
     * Written by bind and read by onClick; an item that is neither a CallEntry nor an
     * SmsMessageData leaves the previous number in place.
     */
    public String phoneNumber;
    /**
     * Null for call entries and the message text for SMS; it is handed to deleteSms together with
     * the number.
     */
    public String body;
    /**
     * Optional; when null, taps only run the built-in action.
     */
    public ClickListener clickListener; 

    public ContactActionsHolder(View view, int mode, Context context,ClickListener clickListener, int labelMode, OptionalInt tintColor) {
	super(mode);

	this.context = context;
	this.clickListener = clickListener;
	// The view has to be set before the buttons are bound, because bindButton looks them up in
	// itemView.
	setView(view);

	callButton = bindButton(R.id.call_button, labelMode, tintColor);
	smsButton = bindButton(R.id.sms_button, labelMode, tintColor);
	blockButton = bindButton(R.id.block_button, labelMode, tintColor);
	saveButton = bindButton(R.id.save_to_contacts_button, labelMode, tintColor);
	shareButton = bindButton(R.id.share_contact_button, labelMode, tintColor);
	deleteButton = bindButton(R.id.delete_button,labelMode,tintColor);
	if(deleteButton!= null){
		// the result is not used: the delete button is always hidden
		SmsDeleter.getInstance().isEnabled();
		deleteButton.setVisibility(View.GONE);
	}
    
    }
    /**
     * Returns null without wiring anything when the id is missing; the tint is applied only when
     * tintColor is non-null and marked present.
     */
    private CustomButton bindButton(int id, int labelMode,
	    OptionalInt tintColor) {
	CustomButton button = (CustomButton) itemView.findViewById(id);
	if (button != null) {
	    button.setOnClickListener(this);
	    button.setLabelMode(labelMode);

	    if (tintColor != null && tintColor.present)
		button.setTintColor(tintColor.value);
	}
	return button;
    }

    /**
     * Receives the same View that was tapped, after the holder's own action has run.
     */
    public interface ClickListener {
	void onClick(View v);
    }

    @Override
    public void bind(Object item, int position) {
	super.bind(item, position);
	// For a null item, super.bind still runs, but the number, body and button visibilities keep
	// their values from the previous bind.
	if (item == null)
	    return;

	if (item instanceof CallEntry) {
	    final CallEntry callEntry = (CallEntry) item;
	    phoneNumber = callEntry.phoneNumber;
	    body = null;
	} else if (item instanceof SmsMessageData) {
	    final SmsMessageData smsMessage = (SmsMessageData) item;
	    phoneNumber = smsMessage.phoneNumber;    
	    body = smsMessage.body;
	    
	}
	// Button visibility follows the number; an item without one shows none of the buttons.
	if (phoneNumber != null && !phoneNumber.equals("")) {
	    // Each action singleton decides per number, so a row offers only the actions possible for
	    // that number.
	    saveButton.setVisibility(ContactCreateAction.getInstance().canHandle(
			    phoneNumber) ? View.VISIBLE : View.GONE);
	    shareButton.setVisibility(ForcedContactAction.getInstance().canHandle(
			    phoneNumber) ? View.VISIBLE : View.GONE);
	    callButton.setVisibility(DialAction.getInstance().isAllowed(phoneNumber)?View.VISIBLE:View.GONE);
	    smsButton.setVisibility(SmsViewAction.getInstance().isAllowed(phoneNumber)?View.VISIBLE:View.GONE);
	    
	    // A blocked number always shows the button, labeled unblock, without asking BlockToggle;
	    // an unblocked one shows it, labeled block, only if BlockToggle allows that number.
	    if (CallBlocker.getInstance().isBlocked(phoneNumber)) {
	    	blockButton.setVisibility(View.VISIBLE);
	    	blockButton.setTextAndIcon(context,
	    		R.string.btn_unblock,
	    		R.drawable.ks_home_toolbar_unblock);
	    }else{
	    	blockButton.setVisibility(BlockToggle.getInstance().isAllowed(phoneNumber)?View.VISIBLE:View.GONE);
	    	blockButton.setTextAndIcon(context,
			R.string.btn_block,
			R.drawable.ks_home_toolbar_block);
	    }
	} else {
	    saveButton.setVisibility(View.GONE);
	    shareButton.setVisibility(View.GONE);
	    callButton.setVisibility(View.GONE);
	    smsButton.setVisibility(View.GONE);
	    blockButton.setVisibility(View.GONE);
	}
    }

    @Override
    public void onClick(View v) {
	int id = v.getId();
	if (id == R.id.call_button) {
	    DialAction.getInstance().launch(context, phoneNumber);
	} else if (id == R.id.save_to_contacts_button) {
	    ContactCreateAction.getInstance().launch(context, phoneNumber);
	} else if (id == R.id.share_contact_button) {
	    ForcedContactAction.getInstance().launch(context, phoneNumber);
	} else if (id == R.id.sms_button) {
	    SmsViewAction.getInstance().launch(context, phoneNumber);
	} else if (id == R.id.block_button) {
	    BlockToggle.getInstance().toggleBlock(context, phoneNumber,
		    blockButton);
	} else if(id == R.id.delete_button){
		SmsDeleter.getInstance().deleteSms(context,phoneNumber,body);
	}

	// Runs after the action for every tap, so the listener sees the result of the action.
	if (clickListener != null)
	    clickListener.onClick(v);
    }

}
