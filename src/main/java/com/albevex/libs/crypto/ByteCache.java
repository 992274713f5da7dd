package com.albevex.libs.crypto;

import java.util.HashMap;

/** A small cache of byte sequences keyed by integer ids. */
public class ByteCache {
    /** A map of keys to byte sequences. */
    protected static final HashMap<Integer, byte[]> entries = new HashMap<Integer, byte[]>(20);
    
    /** The instance of this cache. */
    private static final ByteCache instance = new ByteCache();
    
    /** Creates a new instance of this cache. */
    protected ByteCache() { }
    
    /** Looks up {@code key} in the cache. */
    public static byte[] getEntry(int key) {
        // Returns null for an id with no entry. The map is static, so all instances share it.
        return entries.get(new Integer(key));
    }
}
