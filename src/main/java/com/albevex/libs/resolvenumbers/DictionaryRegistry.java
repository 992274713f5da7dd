package com.albevex.libs.resolvenumbers;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

import com.albevex.libs.crypto.CryptoHelper;
import com.albevex.libs.index.HashIndexReader;

/**
 * Manages a cache of {@link HashIndexReader} instances keyed by dictionary
 * name. Provides lookup and sequential-scan methods used by
 * {@link CountryCodes}.
 */
public final class DictionaryRegistry {
	
	private static final DictionaryRegistry instance = new DictionaryRegistry();
	
	public static DictionaryRegistry getInstance() {
		return instance;
	}
	
	private final HashMap<String, HashIndexReader> registry = new HashMap<String, HashIndexReader>(20, 1);
	private String resourcePath = null;
	
	private DictionaryRegistry() {
	}
	
	public final void setBasePath(String path) {
		resourcePath = path;
	}
	
	/**
	 * A reader is cached per name, including a null one when opening fails or no base path is set.
	 * Such names then return null without a retry. A missing file returns before caching, so it is
	 * checked again.
	 */
	private HashIndexReader findReader(String dbName) {
		HashIndexReader result = registry.get(dbName);
		if (result == null) {
			try {
				// derive the file name from dbName
				String fileName = "";
				// Names starting with a digit map to their own file. Any other name maps to the
				// single en_zh file.
				if(dbName.length() > 0 && Character.isDigit(dbName.charAt(0))) {
					// md5...
					fileName = "_data_" + dbName + "_8_1_.db";
					fileName = CryptoHelper.getInstance().shortKey(fileName);
				} else {
					// md5...
					fileName = CryptoHelper.getInstance().shortKey("en_zh");
				}
				
				if(resourcePath != null) {
					// The base path is prefixed as-is, so it must end with a separator.
					String path = resourcePath + fileName;
					File f = new File(path);
					if(!f.exists()) {
						return null;
					}
					result = new HashIndexReader(path);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			registry.put(dbName, result);
		}
		return result;
	}
	
	/** Looks up {@code key} in the dictionary {@code dbName}, starting a fresh probe. */
	public final byte[] lookup(String dbName, byte[] key) {
		// get index
		HashIndexReader reader = findReader(dbName);
		if(reader == null)
			return null;
		
		return reader.lookupFresh(key);
	}

	/**
	 * Continues probing from the reader's current cursor.
	 * Returns {@code null} when no more matches are found.
	 */
	public final byte[] lookupNext(String dbName, byte[] key) {
		HashIndexReader reader = findReader(dbName);
		if(reader == null)
			return null;
		
		// Continues the cursor of the reader shared by every caller of this dbName.
		return reader.find(key);
	}

	/** Resets the scan cursor so the next {@link #lookupNext} starts from the top. */
	public final void resetReader(String dbName) {
		HashIndexReader reader = findReader(dbName);
		if(reader == null)
			return;
		
		reader.resetCursor();
	}

}
