/*
 * Encrypts and decrypts bytes with AES in CBC mode through one pair of shared Cipher objects,
 * padding plaintext itself with '|' bytes because the transformation adds no padding. setKeys keys
 * both ciphers from a first key and IV, uses them to decrypt a second key and IV, and then rekeys
 * with that second pair. Until it has run, encrypt and decrypt fail inside their catch blocks and
 * return null. Ciphertext passes through CipherTextCodec on the way out and on the way back in.
 */
package com.albevex.libs.crypto;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/** Simple AES cipher. */
public final class AesCipher {
    private static final AesCipher instance = new AesCipher();
    private Cipher decryptor;
    private Cipher encryptor;
    private int padded = 0;
    private char padChar = '|';

    public AesCipher() {
        super();
        try {
            padded = 1;
            // NoPadding makes doFinal reject any input whose length is not a multiple of 16, so
            // encrypt pads the input first.
            decryptor = Cipher.getInstance("AES/CBC/NoPadding");
            encryptor = Cipher.getInstance("AES/CBC/NoPadding");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static AesCipher getInstance() {
        return instance;
    }
    
    
    public final void setKeys(byte[] patt1, byte[] patt2, byte[] patt3, byte[] patt4) {
        // The second key and IV arrive encrypted, so they must be decrypted under the first pair
        // before the ciphers are rekeyed.
        initCiphers(patt1, patt2);
        
        byte[] key2 = decrypt(patt3);
        byte[] iv2 =  decrypt(patt4);
        
        initCiphers(key2, iv2);
    }
    
    private void initCiphers(byte[] rawKey, byte[] iv) {
        // The key is the 32 ASCII hex characters of the raw key's MD5, which gives AES a 32-byte
        // key. The IV is used as given and must be 16 bytes, or init throws and the error is only
        // printed.
        byte[] keyBytes = Md5Hex.md5Hex(rawKey);
        
        try {
            SecretKeySpec key = new SecretKeySpec(keyBytes, "AES");
            IvParameterSpec ivspec = new IvParameterSpec(iv);
            decryptor.init(Cipher.DECRYPT_MODE, key, ivspec);
            encryptor.init(Cipher.ENCRYPT_MODE, key, ivspec);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    public final String decryptString(String string) {
        byte[] bytes = toUtf8Bytes(string);
        byte[] dec = decrypt(bytes);
        String ret = new String(dec);
        return ret;
    }
    
    public final byte[] decrypt(byte[] str) {
    	byte[] decoded = CipherTextCodec.decode(str);
        byte[] ret = null;
        try {
        	ret = decryptor.doFinal(decoded);
        	if(1 == padded) {
                // strip trailing pad characters
                int rc = (int)ret.length - 1, pc = 0;
                
                // Walks back from the end over '|' bytes, so 20 plaintext bytes padded to 32 lose
                // their 12 pad bytes here.
                while(rc >= 0 && ret[rc] == (byte)padChar) {
                    pc++;
                    rc--;
                }
                
                byte[] ret2 = new byte[ret.length - pc];
                for(int i=0; i<ret2.length; i++)
                    ret2[i] = ret[i];
                ret = ret2;
        	}
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure yields null, including decoded ciphertext whose length is not a multiple
            // of 16.
            ret = null;
        }
        return ret;
    }
    
    public final String encryptString(String string) {
        byte[] bytes = toUtf8Bytes(string);
        byte[] enc = encrypt(bytes);
        // encrypt returns null on failure, and fromUtf8Bytes passes that null through.
        String ret = fromUtf8Bytes(enc);
        return ret;
    }

    private byte[] encrypt(byte[] str) {
        byte[] ret = null;
        try {
        	if(1 == padded) {
                // pad up to the AES block size
                int bs = 16, padl = 0;

                // For example, 20 bytes gives 20 % 16 = 4, so padl is 12 and the input becomes 32
                // bytes. A length that is already a multiple of 16 is left as it is.
                if((int) (str.length % bs) != 0)
                    padl = bs - (int)(str.length % bs);

                if(padl != 0) {
                    byte[] tmp = new byte[str.length + padl];
                    for(int i=0; i<str.length; i++)
                        tmp[i] = str[i];

                    for(int j=0; j < padl; j++)
                        tmp[str.length + j] = (byte)padChar;
                    str = tmp;
                }
        	}
            ret = encryptor.doFinal(str);

            ret = CipherTextCodec.encode(ret);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }
    
    
    
    private static byte[] toUtf8Bytes(final String str) {
        byte[] bytes = null;
        try {
            bytes = str.getBytes(Charset.forName("UTF-8"));
        } catch(NoSuchMethodError e) {
            try {
                bytes = str.getBytes("UTF-8");
            } catch (UnsupportedEncodingException e1) {
                bytes = str.getBytes();
                e1.printStackTrace();
            }
        }
        return bytes;
    }

    private static String fromUtf8Bytes(final byte[] bytes) {
        String str;
        try {
            str = bytes == null ? null : new String(bytes, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            str = new String(bytes);
            e.printStackTrace();
        }
        return str;
    }

}
