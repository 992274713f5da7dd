package com.albevex.libs.crypto;

/** Holds a configured cipher and derives short file names from keys. */
public final class CryptoHelper {

    private static final CryptoHelper instance = new CryptoHelper();

    public static CryptoHelper getInstance() {
        return instance;
    }

    private AesCipher cipher;
    private Placeholder placeholder = new Placeholder();

    public final void configure(byte[] patt1, byte[] patt2, byte[] patt3, byte[] patt4) {
        // init decryptor: the shared cipher, which the stores and dictionaries read with; empty
        // slots leave it without a key
        cipher = AesCipher.getInstance();
        if(patt1 != null && patt1.length > 0) {
            cipher.setKeys(patt1, patt2, patt3, patt4);
        }
    }

    /**
     * Takes the MD5 hex of key plus a fixed suffix, drops leading digits and keeps 10 characters.
     * For example, hex "3f9a…" becomes "f9a…". The hex is already lower-case letters and digits.
     */
    public static String shortKey(String key) {
        String myName = key + "_suffix_";
        // md5...
        myName = new String(Md5Hex.md5Hex(myName.getBytes()));
        myName = myName.replaceAll("[^\\p{L}\\p{N}]", "");
        myName = myName.toLowerCase();
        // skip to nonumeral
        while(Character.isDigit(myName.charAt(0)))
            myName = myName.substring(1);

        myName = myName.substring(0, 10);
        return myName;
    }

}
