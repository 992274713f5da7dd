/*
 * Reads and writes settings in the default SharedPreferences through one shared instance, which
 * all three accessors return. Every read goes through getStringOrDefault, which turns any stored
 * type into text. A value written with putInt or putLong is therefore parsed again by getInt or
 * getFloat. The static defaults map is shared with any subclass, so entries a subclass adds are
 * seen by this base-class instance too.
 */
package com.albevex.core.util;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.albevex.base.app.ApplicationBase;

import java.util.HashMap;
import java.util.Map;

/**
 * Preferences kept in the app's default SharedPreferences. A key never stored falls back to its
 * entry in defaults (filled by the subclass). Values may be stored as text, so the typed getters
 * parse the text form.
 */
public class AppPreferences {
    protected static final Map<String, Object> defaults = new HashMap<String, Object>();
    private static final AppPreferences instance = new AppPreferences();

    public static AppPreferences getInstance() {
        return instance;
    }

    public static AppPreferences get() {
        return instance;
    }

    public static AppPreferences getPrefs() {
        return instance;
    }

    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(ApplicationBase.appContext);
    }

    public String getStringOrDefault(String key, String def) {
        // getAll holds every stored entry. A key missing there falls back to defaults, and def is
        // used only when both miss.
        Object value = prefs().getAll().get(key);
        if (value == null) {
            value = defaults.get(key);
        }
        return value != null ? value.toString() : def;
    }

    // "" for a key with neither a stored value nor a default.
    public String getString(String key) {
        return getStringOrDefault(key, "");
    }

    public boolean getBoolean(String key) {
        return Boolean.parseBoolean(getString(key));
    }

    public int getInt(String key) {
        String value = getString(key);
        // Text that is not an integer makes parseInt throw NumberFormatException, and so does a
        // long beyond int range: putLong(k, 3000000000L) followed by getInt(k).
        return value.isEmpty() ? 0 : Integer.parseInt(value);
    }

    public float getFloat(String key) {
        String value = getString(key);
        return value.isEmpty() ? 0f : Float.parseFloat(value);
    }

    public void putString(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    public void putInt(String key, int value) {
        prefs().edit().putInt(key, value).apply();
    }

    public void putLong(String key, long value) {
        prefs().edit().putLong(key, value).apply();
    }

    public void putBoolean(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    public void removeKey(String key) {
        prefs().edit().remove(key).apply();
    }

    public void incrementCounter(String key) {
        // This is a read followed by a write. A counter at Integer.MAX_VALUE wraps to
        // Integer.MIN_VALUE.
        putInt(key, getInt(key) + 1);
    }
}
