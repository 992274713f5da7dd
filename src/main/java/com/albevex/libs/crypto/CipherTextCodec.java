/*
 * Converts bytes to Base64 and back with Android's Base64. encode uses NO_WRAP, so its output has
 * no line breaks, and decode returns null instead of throwing on malformed input.
 */
package com.albevex.libs.crypto;

import android.util.Base64;

/** Turns ciphertext into text-safe bytes (Base64) and back. */
public final class CipherTextCodec {

    public static byte[] encode(byte[] bytes) {
        return Base64.encode(bytes, Base64.NO_WRAP);
    }

    /** null for input that is not Base64, so that AesCipher.decrypt fails as it documents (null). */
    public static byte[] decode(byte[] bytes) {
        try {
            return Base64.decode(bytes, Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
