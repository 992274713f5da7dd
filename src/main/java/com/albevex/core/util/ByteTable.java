/*
 * Looks up strings by index through one shared instance. Every lookup returns null.
 */
package com.albevex.core.util;

/** Table of hidden strings. It is empty here: no entry is supplied and nothing is decoded. */
public final class ByteTable {
    private static final ByteTable instance = new ByteTable();

    public static ByteTable getInstance() {
        return instance;
    }

    /** null: the table holds no entries. */
    public String lookupString(int index) {
        return null;
    }
}
