package com.albevex.core.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import and.p2l.lib.utils.DefaultSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** DefaultSettings as the app fills it at start (ApplicationMain.initCoreLibs -> putDefaults). */
@RunWith(RobolectricTestRunner.class)
public class PreferencesTest {

    @Test
    public void defaultsAreReadWrittenRemovedAndCounted() {
        AppPreferences prefs = DefaultSettings.getInstance();
        // Defaults of each stored type, read through the typed getters.
        assertEquals("theme1", prefs.getString("THEME"));
        assertTrue(prefs.getBoolean("SHOW_INCOMING_CALL"));
        assertEquals(1, prefs.getInt("HOME_TAB_LAST_OPEN"));
        assertEquals(3, prefs.getInt("HOME_TAB"));
        assertEquals(1.0f, prefs.getFloat("TTS_PITCH"), 0f);
        assertEquals("0", prefs.getString("LAST_RESTART_TIME"));
        assertEquals("fallback", prefs.getStringOrDefault("NOT_A_KEY", "fallback"));

        prefs.putBoolean("SHOW_INCOMING_CALL", false);
        prefs.putString("THEME", "theme2");
        prefs.putLong("INSTALL_TIME", 1234567890123L);
        assertFalse(prefs.getBoolean("SHOW_INCOMING_CALL"));
        assertEquals("theme2", prefs.getString("THEME"));
        assertEquals("1234567890123", prefs.getString("INSTALL_TIME"));

        prefs.removeKey("THEME");
        assertEquals("theme1", prefs.getString("THEME"));

        prefs.incrementCounter("COUNT_NS");
        AppPreferences.getInstance().incrementCounter("COUNT_NS");
        assertEquals(2, DefaultSettings.get().getInt("COUNT_NS"));
    }
}
