/*
 * Registers the app's default preference values by putting key/value pairs into the `defaults`
 * collection inherited from AppPreferences. Each value's boxed type follows from its literal: `0l`
 * is a Long, `1.0f` a Float, a bare number an Integer and quoted text a String, so similar-looking
 * keys can differ in type, as HOME_TAB (String "3") and HOME_TAB_LAST_OPEN (Integer 1) do. The
 * file keeps no state of its own; all entries go into the inherited collection.
 */
package and.p2l.lib.utils;

import and.p2l.lib.provider.query.ProviderQuery;

import com.albevex.core.util.AppPreferences;

public final class DefaultSettings extends AppPreferences {

    /**
     * Static and write-only: each call puts every key again, so running it twice overwrites with
     * the same values, and entries appear in `defaults` only after it has run.
     */
    public static void putDefaults() {
        defaults.put("HOME_COUNTRY", "ot");
        defaults.put("SHOW_INCOMING_CALL", true);
        defaults.put("SHOW_OUTGOING_CALL", true);
        defaults.put("SHOW_CALL_UNKNOWN_ONLY1", false);
        defaults.put("NOTIFICATION_TYPE2", "always");
        defaults.put("NOTIFICATIONS_UNKNOWN_ONLY1", false);
        defaults.put("HOME_TAB", "3");
        defaults.put("HOME_TAB_LAST_OPEN", 1);
        defaults.put("BLOCK_CALLS", true);
        defaults.put("BLOCK_SMS", true);
        defaults.put("SHOW_SMS_POPUP", true);
        defaults.put("AUTORUN_AT_STARTUP", true);
        defaults.put("FIRST_RUN", true);
        defaults.put("UI_FIRST_RUN", true);
        defaults.put("COLLECT_DP", true);
        defaults.put("FIRST_UPDATE_COMPLETED", false);
        defaults.put("APP_SHORTCUT_CREATED", false);
        defaults.put("MORE_APPS_SHORTCUT_CREATED", false);
        defaults.put("SHOW_HELP_AT_STARTUP", true);
        defaults.put("THEME", "theme1");
        defaults.put("SPEED_TEST_DONE", false);
        defaults.put("LAST_MANUALLY_SELECTED_TAB", 0);
        // The `l` suffix makes these Long zeros rather than Integer zeros; the same holds for the
        // LAS, LAC and LNC entries below.
        defaults.put("LAST_RESTART_TIME", 0l);
        defaults.put("TIMES_RESTARTED_SINCE", 0);
        defaults.put("LAS", 0l);
        defaults.put("LAC", 0l);
        defaults.put("LNC", 0l);
        defaults.put("REF", "");
        defaults.put("DEVICE_ID", "");
        defaults.put("DP", "");
        defaults.put("LATEST_APP_VERSION_CODE", 0);
        defaults.put("LATEST_APP_VERSION_CODE_NOTIFIED", 0);
        defaults.put("LAST_APP_VERSION_CODE", 1);
        defaults.put("NEXT_TRIAL_EXPIRATION_NOTIFICATION", "");
        defaults.put("TVT", "");
        defaults.put("LLC", "");
        defaults.put("ADS", "middle");
        defaults.put("LAST_MESSAGE_FROM_ADMIN", "");
        defaults.put("FORCE_SHOW_RATING", true);
        defaults.put("COUNT_DAO", 0);
        defaults.put("COUNT_AAO", 0);
        defaults.put("COUNT_NS", 0);
        defaults.put("COUNT_ICAS", 0);
        defaults.put("COUNT_OCAS", 0);
        defaults.put("FEEDBACK_RATING", 0);
        // These two JSON-looking defaults and GENERIC_MESSAGE start as an empty JSON object text
        // rather than an empty string.
        defaults.put("GENERIC_MESSAGE", "{}");
        defaults.put("SHOW_MPL", false);
        defaults.put("CDB_CLIENT_VERSION_LATEST", "{}");
        defaults.put("CDB_SERVER_VERSION_LATEST", "{}");
        defaults.put("HELP_WIZARD_COMPLETED", false);
        defaults.put("BLOCK_CALLS_SKIP_VOICEMAIL", false);
        defaults.put("HIDE_PLUSONE_BUTTON", false);
        defaults.put("CURRENT_THEME_REPORTED", false);
        defaults.put("TTS_SPEAK", false);
        defaults.put("FONT_SIZE", "Normal");
        defaults.put("TTS_PITCH", 1.0f);
        defaults.put("TTS_SPEECH_RATE", 1.0f);
        defaults.put("POPUP_SWIPE_HINT_HORIZONTAL", 0);
        defaults.put("POPUP_SWIPE_HINT_VERTICAL", 0);
        defaults.put("CALL_POSITION_Y", 0);
        defaults.put("POPUP_CALL_AUTO_CLOSE_AFTER_TIME", "10");

        // Stores the label string of the ALL filter, not the enum constant, so this default is a
        // String like the other text entries.
        defaults.put("FILTER_RECENT_LOGS", ProviderQuery.LogFilter.ALL.getLabel());
    }

}
