/*
 * Maps a licence type to a two-slot array. Both slots are always null.
 */
package com.albevex.core.util;

/**
 * Licence preference keys. Holds no key: every licence type gets {null, null}, so no stored
 * preference makes a licence valid.
 */
public final class ConfigKeys {

    /** {preference name, expected value}. */
    public static String[] getKeys(String licenseType) {
        return new String[2];
    }
}
