/*
 * Classifies phone number strings as sender names that contain letters or as usable numbers.
 */
package com.albevex.libs.resolvenumbers;

public final class PhoneNumbers {

    /**
     * A sender name such as "VM-BANK" rather than digits.
     */
    public static boolean isSystemNumber(String number) {
        // matches tests the whole string, and the .* on both sides lets a single ASCII letter
        // anywhere count, so "12a3" is a system number.
        return (number != null) && (number.matches(".*[a-zA-Z]+.*"));
    }

    /**
     * False for null, empty and the unknown-number sentinels.
     */
    public static boolean isValidNumber(String number) {
        return (number != null) && (number.length() > 0) && !NumberResolver.isUnknownNumber(number);
    }
}
