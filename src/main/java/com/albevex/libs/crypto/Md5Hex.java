package com.albevex.libs.crypto;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** Creates MD5 hash as a hex string. */
public final class Md5Hex {

    /** Creates the MD5 hash of the input bytes. */
    private static byte[] md5(final byte[] x) {
        byte[] ret = null;
        try {
            final MessageDigest md5 = MessageDigest.getInstance("MD5");
            byte[] messageDigest = md5.digest(x);
            ret = messageDigest;
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /** Creates the MD5 hash of the input bytes, as the bytes of a hex string. */
    public final static byte[] md5Hex(final byte[] x) {
        byte[] digest = md5(x);
        if(digest == null)
            return null;

        // BigInteger drops leading zero nibbles, so the result is left-padded to 32 hex digits.
        // The result is always 32 lower-case ASCII bytes, or null when MD5 is unavailable.
        String ret = new BigInteger(1,digest).toString(16);
        while(ret.length() < 32) ret = "0" + ret;
        byte[] hexBytes = ret.getBytes();
        return hexBytes;
    }

}
