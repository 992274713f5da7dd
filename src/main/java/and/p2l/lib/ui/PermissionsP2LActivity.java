/*
 * Configures the PermissionsActivity screen with cards for contacts, call log and SMS, and sends
 * the user on to the help wizard or the home screen.
 */
package and.p2l.lib.ui;

import and.phone2location.R;
import and.p2l.lib.utils.DefaultSettings;

import com.albevex.base.ui.PermissionsActivity;

public class PermissionsP2LActivity extends PermissionsActivity {

	/** {@inheritDoc} */
	@Override
	protected final void initPermissions() {
		// The base setup runs first; then each of the three cards gets its card id, name,
		// description and icon.
		super.initPermissions();
		contactsPermission.setup(R.id.card_permission1, R.string.permission_contact_name,
				R.string.permission_contact_desc,
				R.drawable.ic_contacts_black_48dp);

		callLogPermission.setup(R.id.card_permission2, R.string.permission_call_name,
				R.string.permission_call_desc,
				R.drawable.ic_call_black_48dp);

		smsPermission.setup(R.id.card_permission3, R.string.permission_sms_name,
				R.string.permission_sms_desc,
				R.drawable.ic_textsms_black_48dp);

		// receiveSmsPermission gets state 0 instead of a card setup.
		receiveSmsPermission.setState(0);
	}


	/** {@inheritDoc} */
	@Override
	public final Class<?> getNextActivityClass() {
		// A completed help wizard leads straight to HomeActivity; otherwise the user goes to
		// HelpActivity.
		boolean completed = DefaultSettings.get().getBoolean(
				"HELP_WIZARD_COMPLETED");
		return completed ? HomeActivity.class : HelpActivity.class;
	}

	/** {@inheritDoc} */
	@Override
	protected final int getDrawableResId() {
		return R.drawable.splash_icon;
	}

}
