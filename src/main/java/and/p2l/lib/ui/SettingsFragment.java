/*
 * Builds a settings screen from the XML resource returned by getPreferencesXml, which subclasses
 * can override. It then enables, shows or hides items according to SDK level, permissions and
 * current settings. Edits to THEME and HOME_COUNTRY pass through onPreferenceChange, which can
 * reject them before they are saved. onSharedPreferenceChanged applies saved values, and it is
 * registered only between onResume and onPause. A home-country change that is not between US and
 * Canada is held in pendingCountry until the dialog's OK button saves it, and keepResolvedEntries
 * tells the save handler whether to reset resolved data.
 */
package and.p2l.lib.ui;

import and.phone2location.R;
import and.p2l.lib.app.ApplicationMain;
import and.p2l.lib.app.CallNotifier;
import and.p2l.lib.app.ServiceExecutePendingTasks;
import and.p2l.lib.calls.ContactCache;
import and.p2l.lib.provider.BlockedNumberDao;
import and.p2l.lib.resolve.ResolveNumbersTask;
import and.p2l.lib.resolve.UpdateManager;
import and.p2l.lib.ui.helper.ThemeManager;
import and.p2l.lib.utils.DefaultSettings;
import and.p2l.lib.utils.UiUtils;

import com.albevex.base.notify.NotificationBuilder;
import com.albevex.base.ui.widget.FontManager;
import com.albevex.core.libs.smsmanager.DefaultSmsHelper;
import com.albevex.core.util.ServiceLauncher;
import com.albevex.libs.resolvenumbers.CountryCodes;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.widget.Toast;

import java.util.HashMap;

/**
 * Displays application settings. 
 */
public class SettingsFragment extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener, Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener {

	/**
	 * Country chosen in onPreferenceChange while the confirmation dialog is open. confirmListener
	 * writes it on OK.
	 */
	private String pendingCountry;
	/**
	 * True only after a direct switch between "us" and "ca". onSharedPreferenceChanged then skips
	 * the cache reset and restart.
	 */
	private boolean keepResolvedEntries = false;
	/**
	 * Holds preferences taken out by setPreferenceVisible, keyed by preference key, so they can be
	 * added back later.
	 */
	private final HashMap<String, Preference> removedPreferences = new HashMap<String, Preference>(5, 1f);

	/**
	 * Called from onCreate to choose the XML to load. AdvancedSettingsFragment overrides it.
	 */
	public int getPreferencesXml() {
		return R.xml.settings;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		addPreferencesFromResource(getPreferencesXml());
		// HOME_COUNTRY is disabled while an update is running. onResume re-checks this each time
		// the screen returns.
		setPreferenceEnabled("CATEGORY_BASIC_APPLICATION", "HOME_COUNTRY", !UpdateManager.getInstance().running);
		// BLOCK_SMS is shown below KitKat, or on newer versions only while this app is the default
		// SMS app.
		setPreferenceVisible("CATEGORY_BLOCKER", "BLOCK_SMS",
				Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT || DefaultSmsHelper.getInstance().isDefaultSmsApp());

		// NOTIFICATIONS_UNKNOWN_ONLY1 is enabled only for notification type "calls".
		// onSharedPreferenceChanged keeps this in sync.
		setPreferenceEnabled("CATEGORY_NOTIFICATIONS", "NOTIFICATIONS_UNKNOWN_ONLY1", DefaultSettings.getInstance().getString("NOTIFICATION_TYPE2").equals("calls"));

		// Only THEME and HOME_COUNTRY get this listener, so onPreferenceChange only ever sees
		// these two keys.
		setChangeListener("CATEGORY_BASIC_APPLICATION", "THEME");
		setChangeListener("CATEGORY_BASIC_APPLICATION", "HOME_COUNTRY");
		
		{
			Preference defaultSms = findCategoryPreference ( "CATEGORY_BASIC_APPLICATION", "DEFAULT_SMS_APP" );
			if ( defaultSms != null )
			{
				defaultSms.setOnPreferenceClickListener ( this );
			}
		}
		// The item keeps its click listener while hidden, because setPreferenceVisible stores it
		// in removedPreferences. onActivityResult hides it again after a successful request.
		setPreferenceVisible( "CATEGORY_BASIC_APPLICATION", "DEFAULT_SMS_APP", false ); //hide item from settings

		PreferenceScreen advancedSettings = (PreferenceScreen)getPreferenceScreen().findPreference("ADVANCED_SETTINGS");
		if ( advancedSettings != null )
		{
			Resources res = getResources();
			Drawable settingsIcon = res.getDrawable(R.drawable.ks_slider_settings);
			if (settingsIcon != null) {
				int color = UiUtils.getThemeColor(getActivity(), R.attr.appTintDrawables);
				PorterDuffColorFilter cf = new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP);
				// mutate() gives this icon its own drawable state, so the tint does not spread to
				// other users of the same resource.
				settingsIcon.mutate().setColorFilter(cf);
				advancedSettings.setIcon(settingsIcon);
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Registered here and unregistered in onPause, so saved changes are applied only while the
		// screen is in front.
		getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);

		setPreferenceEnabled("CATEGORY_BASIC_APPLICATION", "HOME_COUNTRY", !UpdateManager.getInstance().running);

		boolean needOverlayPermission = false;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			// On Android M and later, a missing overlay permission shows only ENABLE_POPUP and
			// hides the four popup options; otherwise it is the reverse. Below M, the popup
			// options are always shown. This runs on every resume, so granting the permission and
			// coming back updates the list.
			needOverlayPermission = !Settings.canDrawOverlays(getActivity());
		}

		setPreferenceVisible("CATEGORY_POPUP", "ENABLE_POPUP", needOverlayPermission);
		setPreferenceVisible("CATEGORY_POPUP", "SHOW_SMS_POPUP", !needOverlayPermission);
		setPreferenceVisible("CATEGORY_POPUP", "SHOW_INCOMING_CALL", !needOverlayPermission);
		setPreferenceVisible("CATEGORY_POPUP", "SHOW_OUTGOING_CALL", !needOverlayPermission);
		setPreferenceVisible("CATEGORY_POPUP", "SHOW_CALL_UNKNOWN_ONLY1", !needOverlayPermission);
	};

	@Override
	public void onPause() {
		getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onPreferenceChange(Preference p, Object newValue) {
		// Returning false rejects the new value, so it is not saved and onSharedPreferenceChanged
		// does not fire for it.
		boolean result = true;
		String key = p.getKey();

		if (key.equals("THEME")) {
			// The theme message is always shown. A status of CURRENT or EXPIRED rejects the
			// choice.
			int status = ThemeManager.getInstance().getThemeStatus((String) newValue);
			ThemeManager.getInstance().showThemeMessage(getActivity(), status);
			if (status == ThemeManager.ThemeKind.CURRENT || status == ThemeManager.ThemeKind.EXPIRED)
				result = false;
		} else if (key.equals("HOME_COUNTRY")) {
			// A home-country edit is rejected by default, and picking the country already set does
			// nothing.
			result = false;
			String oldCountry = DefaultSettings.getInstance().getString("HOME_COUNTRY");
			if (!oldCountry.equals(newValue)) {
				pendingCountry = (String) newValue;
				keepResolvedEntries = false;

				// US and Canada share dial code 1, so a switch between them is accepted at once
				// and keeps the resolved entries. Any other switch waits for the dialog, and its
				// OK clears them.
				if (("us".equals(oldCountry) && "ca".equals(newValue)) || ("us".equals(newValue) && "ca".equals(oldCountry)))
					keepResolvedEntries = result = true;
				else
					new AlertDialog.Builder(getActivity()).setMessage("All resolved entries will be deleted. Phone Numbers will be resolved again with this Home Country.")
							.setTitle("Please Note:").setCancelable(true).setNegativeButton(android.R.string.cancel, confirmListener).setPositiveButton(android.R.string.ok, confirmListener)
							.show();
			}
		}
		return result;
	}

	/**
	 * Application preferences has changed. Theme settings and Home Country
	 * should be checked.
	 */
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		// Runs after a value has been saved, whether a direct edit or the setValue in
		// confirmListener saved it.
		if (key.equals("THEME")) {
			String theme = DefaultSettings.getInstance().getString("THEME");
			ThemeManager.getInstance().applyTheme(getActivity(), theme);
		} else if (key.equals("FONT_SIZE") || key.equals("USE_SYSTEM_FONTS")) {
			// Font changes reset FontManager's state before UiUtils.toastAndGoHome shows the
			// message.
			FontManager.reset();
			UiUtils.toastAndGoHome(getActivity(), "Applying updated Font Settings..");
		} else if (key.equals("HIDE_PLUSONE_BUTTON")) {
			UiUtils.toastAndGoHome(getActivity(), "Applying updated Settings..");
		} else if (key.equals("NOTIFICATION_TYPE2")) {
			String value = DefaultSettings.getInstance().getString("NOTIFICATION_TYPE2");
			// "always" shows the last-call notification at once; any other value cancels the
			// default notification.
			if (value.equals("always"))
				CallNotifier.getInstance().showLastCallNotification(true);
			else
				NotificationBuilder.cancelDefault(getActivity());
			setPreferenceEnabled("CATEGORY_NOTIFICATIONS", "NOTIFICATIONS_UNKNOWN_ONLY1", value.equals("calls"));
		} else if (key.equals("HOME_COUNTRY")) {
			// homeDialCode is cleared on every home-country change, including a kept US/Canada
			// switch.
			CountryCodes.getInstance().homeDialCode = null;
			// The full reset stores the new country code and clears the resolve and contact
			// caches. It re-normalizes blocked numbers, marks HomeActivity for a first run, starts
			// the pending-task service with skipCheckLastSyncTime set to true, and closes the
			// activity.
			if (!keepResolvedEntries) {
				String countryCode = DefaultSettings.getInstance().getString("HOME_COUNTRY");
				CountryCodes.getInstance().setCountryCode(countryCode);

				ResolveNumbersTask.getInstance().clearCache();
				ContactCache.clearPhoneGroups();

				BlockedNumberDao.getInstance().renormalizeAllNumbers();

				HomeActivity.firstRunPending = true;
				ServiceLauncher.startServiceWithExtras(ApplicationMain.appContext,
						ServiceExecutePendingTasks.class, "skipCheckLastSyncTime", true);
				getActivity().finish();
			}
		}
	}

	/** Sets the OnPreferenceChange listener */
	private void setChangeListener(String category, String key) {
		// Does nothing when the category or the key is missing.
		Preference preference = findCategoryPreference(category, key);
		if (preference != null)
			preference.setOnPreferenceChangeListener(this);
	}

	/** Enables or disables a particular preference in settings. */
	private void setPreferenceEnabled(String category, String key, boolean enabled) {
		Preference preference = findCategoryPreference(category, key);
		if (preference != null)
			preference.setEnabled(enabled);
	}

	/** Show or hide a particular preference */
	private boolean setPreferenceVisible(String category, String key, boolean visible) {
		// Hiding stores the preference before removing it. Showing takes it back from
		// removedPreferences when the category no longer holds it. The method returns the result
		// of the add or remove, or false when the preference or its category is not found.
		Preference preference = findCategoryPreference(category, key);

		if (preference == null && visible) {
			preference = removedPreferences.get(key);
		}

		if (preference != null) {
			// The category key must name a PreferenceCategory, or this cast throws.
			PreferenceCategory pg = (PreferenceCategory) getPreferenceScreen().findPreference(category);
			if (pg != null) {
				if (visible)
					return pg.addPreference(preference);
				else {
					removedPreferences.put(key, preference);
					return pg.removePreference(preference);
				}
			}
		}
		return false;
	}

	/** Find the preference by id inside the given category */
	private Preference findCategoryPreference(String category, String key) {
		Preference preference = null;
		PreferenceCategory pg = (PreferenceCategory) getPreferenceScreen().findPreference(category);
		if (pg != null) {
			preference = pg.findPreference(key);
		}
		return preference;
	}

	/**
	 * OK writes pendingCountry through ListPreference.setValue. That saves it, and
	 * onSharedPreferenceChanged runs the full reset, since keepResolvedEntries is false. Cancel
	 * leaves the old country in place.
	 */
	DialogInterface.OnClickListener confirmListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
			case DialogInterface.BUTTON_POSITIVE:
				// Searches the whole screen rather than a single category, unlike
				// findCategoryPreference.
				ListPreference homeCountry = (ListPreference) findPreference("HOME_COUNTRY");
				homeCountry.setValue(pendingCountry);
				break;

			case DialogInterface.BUTTON_NEGATIVE:
				break;
			}
		}
	};

	@Override
	public boolean onPreferenceClick(Preference preference) {
		// Only DEFAULT_SMS_APP is handled. Any other key returns false.
		boolean handled = true;
		String key = preference.getKey();

		if (key.equals("DEFAULT_SMS_APP")) {
			DefaultSmsHelper.getInstance().requestDefaultSms(this);
		} else {
			handled = false;
		}
		return handled;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// For request code 0, the default-SMS state is refreshed whatever the result. Only
		// RESULT_OK hides the DEFAULT_SMS_APP item and shows the toast.
		switch (requestCode) {
		case 0:
			boolean isPermitted = resultCode == Activity.RESULT_OK;
			DefaultSmsHelper.getInstance().checkDefaultSmsApp();
			if (isPermitted) {
				setPreferenceVisible("CATEGORY_BASIC_APPLICATION", "DEFAULT_SMS_APP", false);
				Toast.makeText(getActivity(), "Default SMS app changed..", Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}
}
