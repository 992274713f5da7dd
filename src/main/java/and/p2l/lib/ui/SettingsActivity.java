/*
 * Hosts a settings fragment chosen by a layout id from the launching intent, and wires change
 * listeners onto whichever preference screen the fragment reports through onScreenLoaded. Each
 * loaded screen becomes currentScreen and is cached under its XML resource id. The helpers that
 * remove or re-add preferences read currentScreen, so they do nothing useful until a screen has
 * loaded. onPreferenceChange rejects values equal to the stored ones and applies side effects such
 * as a theme switch, font toasts or showing dependent options. A home country change is always
 * rejected at first: a confirmation dialog writes the value itself on OK, clears cached data,
 * restarts background resolving and closes the activity.
 */
package and.p2l.lib.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.support.v4.app.Fragment;

import and.core.data.AppPrefs;
import and.core.data.db.DbCleaner;
import and.p2l.lib.R;
import and.p2l.lib.app.BackgroundTasks;
import and.p2l.lib.base.AppSettings;
import and.p2l.lib.base.SessionCache;
import and.p2l.lib.provider.CallDispatcher;
import and.p2l.lib.resolver.BackgroundProcess;
import and.p2l.lib.resolver.Locations;
import and.p2l.lib.resolver.Resolver;
import and.p2l.lib.ui.helper.CachedContacts;
import and.p2l.lib.ui.helper.ThemeChanger;
import and.p2l.lib.ui.widget.Typefaces;
import and.p2l.lib.utils.AlarmScheduler;

import java.util.HashMap;

public class SettingsActivity extends BaseSinglePaneActivity implements SettingsFragment.ScreenLoadListener,
					Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener {
	/**
	 * Kept in fields so togglePreferenceInCategory can add these back after they were removed from
	 * their category; both stay null until the call screen has loaded.
	 */
	ListPreference transparentFontColorPref;
	ListPreference popupCloseTimePref;
	/**
	 * Keyed by the screen's XML resource id; loading the same screen again replaces its earlier
	 * entry.
	 */
	private final HashMap<Integer, PreferenceScreen> screenCache = new HashMap<Integer, PreferenceScreen>(4, 1.0f);
	PreferenceScreen currentScreen;
	/**
	 * Stays -1 when the intent has no extras; if extras exist but lack "layoutId", Bundle.getInt
	 * yields 0.
	 */
	private int layoutId = -1;
	/**
	 * Static, so these names and the pending country outlive a single activity instance; they are
	 * reset on each home-country change and again after OK.
	 */
	private static String oldCountryName=null, newCountryName=null;
    private static String newHomeCountry=null;
	@Override
	protected final Fragment createFragment() {
		return new SettingsFragment(layoutId);
	}
	
	@Override
	public final void onScreenLoaded(PreferenceScreen screen, int screenId) {
		// A null screen is ignored and leaves currentScreen and the cache unchanged.
		if(null!=screen) {
			this.currentScreen = screen;
			screenCache.put(Integer.valueOf(screenId), screen);
			
			if(screenId==R.xml.settings_application) {
				// Runs after currentScreen is set, because removeHomeCountryPreference finds the
				// preference through it.
				removeHomeCountryPreference();
				Preference themePref = screen.findPreference("THEME");
					if(null!=themePref)
						themePref.setOnPreferenceChangeListener(this);
				
				Preference fontSizePref = screen.findPreference("FONT_SIZE");
					if(null!=fontSizePref)
						fontSizePref.setOnPreferenceChangeListener(this);

				Preference useSystemFontsPref = screen.findPreference("USE_SYSTEM_FONTS");
					if(null!=useSystemFontsPref)
						useSystemFontsPref.setOnPreferenceChangeListener(this);
						
				Preference gplusShowPref = screen.findPreference("HIDE_PLUSONE_BUTTON");
				
				// With the network enabled the HIDE_PLUSONE_BUTTON option gets a listener;
				// otherwise it is taken out of the basic category.
				if(NetworkChecker.get().isNetworkEnabled(this)) {	
					if(null!=gplusShowPref)
						gplusShowPref.setOnPreferenceChangeListener(this);
				} else {
					PreferenceCategory cat = (PreferenceCategory)currentScreen.findPreference("CATEGORY_BASIC_APPLICATION");
					cat.removePreference(gplusShowPref);
				}
				/*
				 * Home Country on start
				 */
				Preference homeCountryPref = screen.findPreference("HOME_COUNTRY");
					if(null!=homeCountryPref)
						homeCountryPref.setOnPreferenceChangeListener(this);
			} else if(screenId==R.xml.settings_call_screen) {
				Preference transparentCallScreenPref = screen.findPreference("TRANSPARENT_CALL_SCREEN");
					if(null!=transparentCallScreenPref)
						transparentCallScreenPref.setOnPreferenceChangeListener(this);

				Preference autoCloseScreenPref = screen.findPreference("POPUP_CALL_AUTO_CLOSE");
					if(null!=autoCloseScreenPref) {
						autoCloseScreenPref.setOnPreferenceChangeListener(this);
					}

					popupCloseTimePref = (ListPreference)screen.findPreference("POPUP_CALL_AUTO_CLOSE_AFTER_TIME");
					transparentFontColorPref = (ListPreference)screen.findPreference("TRANSPARENT_CALL_SCREEN_FONT_COLOR");

				// Starting visibility mirrors the stored flags: TRANSPARENT_CALL_SCREEN false
				// removes the font colour option, POPUP_CALL_AUTO_CLOSE false removes the
				// close-time option.
				togglePreferenceInCategory(AppPrefs.get().getBoolean("TRANSPARENT_CALL_SCREEN"), "CATEGORY_CALL_SCREEN_POPUP_DISPLAY",
								transparentFontColorPref);
				togglePreferenceInCategory(AppPrefs.get().getBoolean("POPUP_CALL_AUTO_CLOSE"), "CATEGORY_CALL_SCREEN_POPUP_DISPLAY",
								popupCloseTimePref);
			} else if (screenId ==R.xml.settings_topbar) {
				Preference alwaysDisplayPref = screen.findPreference("ALWAYS_DISPLAY_TOPBAR");
				if(null!=alwaysDisplayPref)
					alwaysDisplayPref.setOnPreferenceChangeListener(this);
				}
			}
	}

	/**
	 * Returning false tells the framework not to save newValue; true lets it be saved. THEME,
	 * FONT_SIZE and USE_SYSTEM_FONTS return false when the new value equals the stored one.
	 */
	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		final String key = preference.getKey();
		
		if(key.equals("THEME")) {
			String oldTheme = AppPrefs.get().getString("THEME");
			if(oldTheme.equals((String)newValue)) return false;
			ThemeChanger.get().setTheme(this, (String)newValue);
		}
		else if(key.equals("FONT_SIZE")) {
			String oldFontSize = AppPrefs.get().getString("FONT_SIZE");
			if(oldFontSize.equals((String) newValue)) return false;
			AlarmScheduler.showToast(this, "Applying updated Font Settings..");
		}
		else if (key.equals("USE_SYSTEM_FONTS")) {
			boolean oldFontSetting = AppPrefs.get().getBoolean("USE_SYSTEM_FONTS");
			if(Boolean.valueOf(oldFontSetting).equals((Boolean) newValue)) return false;
			
				if((Boolean) newValue) {
					Typefaces.FontHelper.useSystemFonts = true;
				}
				else {
					Typefaces.FontHelper.useSystemFonts = false;
				}
			
			AlarmScheduler.showToast(this, "Applying updated Font Settings..");			
		}
		
		else if(key.equals("HIDE_PLUSONE_BUTTON")) {
			AlarmScheduler.showToast(this, "Applying updated Settings..");			
		}
		
		else if(key.equals("ALWAYS_DISPLAY_TOPBAR")) {
			// The framework saves newValue only after this returns true, so this reads the old
			// setting: old false calls makeNotText, old true calls makeText.
			if(!AppPrefs.get().getBoolean("ALWAYS_DISPLAY_TOPBAR")) {
				BackgroundTasks.get().makeNotText();	
			} else {
				BackgroundTasks.get().makeText();		
			}
		}
		
		else if(key.equals("HOME_COUNTRY")) {
			String oldHomeCountry = AppPrefs.get().getString("HOME_COUNTRY");
				newHomeCountry = (String)newValue;
			// Same code as stored means nothing to confirm and nothing is saved.
			if(oldHomeCountry.equals(newHomeCountry)) return false;
				// Only "ca" and "us" get a name; any other code leaves it null, also after a
				// cancelled attempt.
				oldCountryName = null; newCountryName = null;
				if(oldHomeCountry.equals("ca")) oldCountryName = "Canada";
				else if(oldHomeCountry.equals("us")) oldCountryName = "United States";
				if(newHomeCountry.equals("ca")) newCountryName = "Canada";
				else if(newHomeCountry.equals("us")) newCountryName = "United States";
				DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
					@Override
					public final void onClick(DialogInterface dialog, int which) {
					    switch (which){
					    case DialogInterface.BUTTON_POSITIVE:
					        //Yes button clicked
					    	
					    	((ListPreference) currentScreen.findPreference("HOME_COUNTRY")).setValue(newHomeCountry);
					    		AppSettings.getHelper().homeCountryCache = null;
					    			DbCleaner.get().clean();
					    		
					    		// Locations are redefined only when the old or new code is neither
					    		// "ca" nor "us"; for example "us" to "ca" skips it, while "us" to
					    		// "gb" runs it.
					    		if(oldCountryName==null || newCountryName==null)
					    			Locations.get().redefineLocTags();
				    			oldCountryName = null; newCountryName = null;		
				    			Resolver.get().skipValidDbCheck = true;
				    			
				    			SessionCache.clear();
				    			CallDispatcher.get().cleanseLogs();
				    			CachedContacts.get().cleanCacheSync();
				    			
				    			new BackgroundProcess().execute();
				    		// Closes the settings once caches are cleared and the background
				    		// process has started.
				    		finish();
					         
					        break;

					    // Cancel leaves the stored country unchanged, since the change itself
					    // returned false.
					    case DialogInterface.BUTTON_NEGATIVE:
					        //No button clicked
					        break;
					    }
					}
				};

				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage("All resolved entries will be deleted. Phone Numbers will be resolved again with this Home Country.")
					   .setTitle("Please Note:")
				       .setCancelable(true)
				       .setNegativeButton(android.R.string.cancel, dialogClickListener)
				       .setPositiveButton(android.R.string.ok, dialogClickListener)
				       .show();		
				
				// Keeps the list showing the old country until the user confirms.
				return false;						
		}
		
		else if(key.equals("TRANSPARENT_CALL_SCREEN")) {
			// Uses newValue instead of AppPrefs, because the stored flag still holds the old value
			// at this point.
			togglePreferenceInCategory((Boolean)newValue, "CATEGORY_CALL_SCREEN_POPUP_DISPLAY", transparentFontColorPref);
		}
		else if(key.equals("POPUP_CALL_AUTO_CLOSE")) {
			togglePreferenceInCategory((Boolean)newValue, "CATEGORY_CALL_SCREEN_POPUP_DISPLAY", popupCloseTimePref);
		}

		return true;
	}

	/**
	 * Returns true for any click, marking it handled.
	 */
	@Override
	public boolean onPreferenceClick(Preference preference) {

		return true;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Bundle bundle = getIntent().getExtras();
		if(null!=bundle) {
			layoutId = bundle.getInt("layoutId");
		}
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void onResume() {
		// Runs on every resume, so the home country option is taken out again whenever Resolver
		// reports isDesi.
		removeHomeCountryPreference();
		super.onResume();
	}
	
	/**
	 * Does nothing before a screen has loaded or when the category or HOME_COUNTRY is absent from
	 * it; otherwise removes HOME_COUNTRY only if Resolver's isDesi is set.
	 */
	private void removeHomeCountryPreference() {
		PreferenceCategory cat;
		Preference pref;
		
		if(null!=currentScreen) {
			cat = (PreferenceCategory)currentScreen.findPreference("CATEGORY_BASIC_APPLICATION");
			pref = currentScreen.findPreference("HOME_COUNTRY");
		
			if(null!=cat && null!=pref) {
				if(Resolver.get().isDesi) 
					cat.removePreference(pref);
					//Exclude home country preference
			}
		}
	}
	
	/**
	 * Adds pref to the category named by categoryKey when flag is true and removes it when false;
	 * a null category or pref does nothing. Needs currentScreen to be set.
	 */
	private void togglePreferenceInCategory(boolean flag, String categoryKey, Preference pref) {
		PreferenceCategory cat = (PreferenceCategory)currentScreen.findPreference(categoryKey);
		if(null!=cat && null!=pref) {
			if(flag)
				cat.addPreference(pref);
			else
				cat.removePreference(pref);
		}
	}
}
