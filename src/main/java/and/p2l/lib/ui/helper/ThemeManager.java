/*
 * Maps a stored theme name to its style, color, slider, label and ad unit through parallel arrays
 * that share one index, and decides whether a theme may be applied. The current theme comes from
 * the "THEME" setting, and indexOfTheme turns a name into the shared index, falling back to 0.
 * getThemeStatus and resolveThemeStatus classify a name, showThemeMessage shows a toast for that
 * status, and applyTheme reports the change, releases ads and returns home.
 */
package and.p2l.lib.ui.helper;

import and.phone2location.R;
import and.p2l.lib.app.AppConfig;
import and.p2l.lib.utils.DefaultSettings;
import and.p2l.lib.utils.UiUtils;

import android.content.Context;
import android.widget.Toast;

import com.albevex.ads.AdRegistry;
import com.albevex.ads.PremiumManager;
import com.albevex.core.analytics.AnalyticsTracker;
import com.albevex.core.util.DateFormatter;

import java.text.SimpleDateFormat;

/**
 * Manages the application's themes.
 */

public final class ThemeManager {
	
	
	private static final ThemeManager instance = new ThemeManager();
	
	/**
	 * values hands out a copy, so callers cannot change the shared array.
	 */
	public static final class ThemeKind {
		protected ThemeKind() {}

		public static final int INVALID = 1;
		public static final int CURRENT = 2;
		public static final int APPLYING = 3;
		public static final int TRIAL = 4;
		public static final int EXPIRED = 5;

		private static final int[] ALL_VALUES = {INVALID, CURRENT, APPLYING, TRIAL, EXPIRED};

		public static int[] values() {
			return ALL_VALUES.clone();
		}
	}

	/**
	 * Only the first themeCount names are searched, so with 5, "theme6" and "theme7" give index 0
	 * in indexOfTheme.
	 */
	public static int themeCount = 5;

	/**
	 * The arrays that follow are parallel: index i means the same theme in each, so a new theme
	 * needs an entry in every one of them.
	 */
	public static int[] themeStyles = {
			R.style.Theme_P2L_Theme1,
			R.style.Theme_P2L_Theme2,
            R.style.Theme_P2L_Theme3,
            R.style.Theme_P2L_Theme4,
            R.style.Theme_P2L_Theme5,
            R.style.Theme_P2L_Theme6,
            R.style.Theme_P2L_Theme7
	};

	public static int[] themeColors = {
		R.color.primary_color_theme1,
		R.color.primary_color_theme2,
		R.color.primary_color_theme3,
		R.color.primary_color_theme4,
		R.color.primary_color_theme5,
		R.color.primary_color_theme6,
		R.color.primary_color_theme7
	};

	public static int[] themeSliderDrawables = {
			R.drawable.slider_theme1_bg,
			R.drawable.slider_theme2_bg,
			R.drawable.slider_theme3_bg,
			R.drawable.slider_theme4_bg,
			R.drawable.slider_theme5_bg,
			R.drawable.slider_theme6_bg,
			R.drawable.slider_theme7_bg
	};

	public static String[] themeNames = {
			"theme1",
			"theme2",
            "theme3",
            "theme4",
            "theme5",
            "theme6",
            "theme7"
	};

	public static int[] themeLabels = {
			R.string.theme1,
			R.string.theme2,
            R.string.theme3,
            R.string.theme4,
            R.string.theme5,
            R.string.theme6,
            R.string.theme7
	};

	
	/**
	 * Ad unit per theme index, used unless AppConfig.shouldShowNewAds selects the secondary list.
	 */
	private static String[] adUnitIdsPrimary = {
		"ca-app-pub-0000000000000000/0000000001", //theme1
		"ca-app-pub-0000000000000000/0000000002", //theme2
        "ca-app-pub-0000000000000000/0000000003", //theme3
        "ca-app-pub-0000000000000000/0000000004", //theme4
        "ca-app-pub-0000000000000000/0000000005", //theme5
        "ca-app-pub-0000000000000000/0000000001", //theme 6
        "ca-app-pub-0000000000000000/0000000001" //theme 7
	};
	
	
	private static String[] adUnitIdsSecondary = {
			"ca-app-pub-0000000000000000/0000000006", //theme1
			"ca-app-pub-0000000000000000/0000000002", //theme2
			"ca-app-pub-0000000000000000/0000000003", //theme3
			"ca-app-pub-0000000000000000/0000000004", //theme4
			"ca-app-pub-0000000000000000/0000000005", //theme5
            "ca-app-pub-0000000000000000/0000000001", //theme 6
            "ca-app-pub-0000000000000000/0000000001" //theme 7
		};
	

	private ThemeManager() {}
	
	public static ThemeManager getInstance() {
		return instance;
	}


	public static int getCurrentThemeStyle() {
		// An unknown or missing setting falls back to the style at index 0.
		String theme = DefaultSettings.getInstance().getString("THEME");
		return themeStyles[indexOfTheme(theme)];
	}

	public static String getAdUnitId() {
		String name = DefaultSettings.getInstance().getString("THEME");
		return (AppConfig.shouldShowNewAds() ? adUnitIdsSecondary : adUnitIdsPrimary)
		[indexOfTheme(name)];
	}
	
	
	/**
	 * Linear search over the first themeCount names; a null or unknown name matches nothing and
	 * returns 0.
	 */
	public static int indexOfTheme(String name) {
		for(int i = 0; i < themeCount; i++) {
			if(themeNames[i].equals(name)) return i;
		}
		return 0;
	}
	
	
	/**
	 * The name must be non-null, since equals is called on it.
	 */
	public static boolean usesSecondaryStyle(String name) {
		return (name.equals("theme2") || name.equals("theme4"));
	}
	
	public static boolean isBasicTheme(String name) {
		return (name.equals("theme1") || name.equals("theme2"));
	}

	/**
	 * True for every style except Theme2 and Theme4.
	 */
	public static boolean isStandardStyle(int styleResId) {
		return styleResId != R.style.Theme_P2L_Theme2 && styleResId != R.style.Theme_P2L_Theme4;
	}

	
	public static int getThemeStatus(String name) {
		// The current theme returns CURRENT before any premium check is made.
		if(DefaultSettings.getInstance().getString("THEME").equals(name)) {
			return ThemeKind.CURRENT;
		}
		else {
			return resolveThemeStatus(name);
		}
	}
	
	
	/**
	 * Returns INVALID for a basic name missing from the first themeCount names and EXPIRED for a
	 * premium theme while premium is not unlocked; every other path returns APPLYING.
	 */
	public static int resolveThemeStatus(String name) {
		// theme1 and theme2 are the basic themes and are checked against the name list; every
		// other name needs premium unlocked.
		if(isBasicTheme(name)) {
			boolean found = false;
			for(int i = 0; i < themeCount; i++) {
				if(themeNames[i].equals(name)) {
					found = true;
					break;
				}
			}
			if(!found) {
				return ThemeKind.INVALID;
			}
		}
		else {
			PremiumManager.getInstance();
			if (!PremiumManager.isPremiumUnlocked())
				return ThemeKind.EXPIRED;
		}
		
		return ThemeKind.APPLYING;
	}
	
	
	public static void showThemeMessage(Context context, int status) {
		String message = null;
		
		if(status == ThemeKind.CURRENT) {
			message = "This is your current Theme.";
		}
		else if(status == ThemeKind.INVALID) {
			message = "This is not a valid Theme.";
		}
		else if(status == ThemeKind.APPLYING) {
			message = "Applying new Theme";
		}
		else if(status == ThemeKind.TRIAL) {
			// The text always says 15 days, and the date is formatted from the current time with
			// the full format.
			long time = System.currentTimeMillis();
			SimpleDateFormat df = DateFormatter.FULL_FORMAT;
			PremiumManager.getInstance();
			PremiumManager.getTrialPeriod();
			message = "This is premium Theme and will be available for 15 days till " + DateFormatter.formatDate(time + 0L, df, df, df, df) + ".";
		}
		else if(status == ThemeKind.EXPIRED) {
			message = "This is premium Theme and your trial period is over";
		}
		
		// A status not matched above leaves the message null when it reaches the toast.
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();		
	}
	
	
	public static void applyTheme(Context context, String name) {
    	// The name is only reported to analytics here; this method does not write the THEME
    	// setting.
    	AnalyticsTracker.getInstance().trackEvent("ThemeChanged", "New Theme", name);

    	AdRegistry.getInstance();
    	AdRegistry.release();
    	UiUtils.toastAndGoHome(context, null);
	}
}
