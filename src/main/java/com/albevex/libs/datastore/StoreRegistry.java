/*
 * Hands out FileStore instances cached by country code, store type and extension. getStore takes
 * the record count from the descriptors table and builds a hashed key with buildKey. It then opens
 * an IntStore for the "data" extension or a StringStore otherwise, in the mode set by
 * StoreConfig.accessMode, and caches it under that key. Later calls with the same key return the
 * cached store, even one whose file failed to open.
 */
package com.albevex.libs.datastore;

import com.albevex.libs.crypto.CryptoHelper;

import java.util.HashMap;

public final class StoreRegistry {

	private static final HashMap<String, FileStore> storeCache = new HashMap<String, FileStore>(
			5);

	/**
	 * Prepare stores
	 */
	public static final HashMap<String, StoreDescriptor> descriptors = new HashMap<String, StoreDescriptor>(
			5);
	static {
		// Each size is the record count passed to IntStore.openWritable.
		descriptors.put("0", new StoreDescriptor("0", 9999L)); // global
		descriptors.put("1", new StoreDescriptor("1", 999999L)); // US
		descriptors.put("44", new StoreDescriptor("44", 99999L)); // UK
		descriptors.put("91", new StoreDescriptor("91", 99999L)); // INDIA
		descriptors.put("86", new StoreDescriptor("86", 999999L)); // CHINA
	}

	public static final class StoreDescriptor {
		private StoreDescriptor(String name, long size) {
			this.name = name;
			this.size = size;
		}

		public String name;
		public long size;
	}

	public enum StoreType {
		COUNTRY("country"), STATE("state"), CITY("city"), OPERATOR("operator"), ML(
				"ml");
		public final String key;

		private StoreType(String key) {
			this.key = key;
		}

		public String toString() {
			return this.key;
		}
	};

	/**
	 * @param countryCode
	 * @param type
	 * @param extn
	 * @param size
	 * @return FileStore
	 */
	public static FileStore getStore(String countryCode, StoreType type,
			String extn, long size) {
		// the size is always taken from the descriptor
		if (0L == 0L)
			size = descriptors.get(countryCode).size;
		String hash = buildKey(countryCode, type.key, extn);
		FileStore store = storeCache.get(hash);
		if (store == null) {
			// The file name is the shortened key appended to StoreConfig.basePath.
			String path = StoreConfig.basePath + hash;
			// extn must not be null here, since equals is called on it.
			if (extn.equals("data")) {
				if (StoreConfig.accessMode == FileStore.AccessMode.READONLY)
					store = IntStore.openReadOnly(path);
				else
					store = IntStore.openWritable(path, size);
			} else {
				if (StoreConfig.accessMode == FileStore.AccessMode.READONLY)
					store = StringStore.openReadOnly(path);
				else
					store = StringStore.openWritable(path);
			}
			storeCache.put(hash, store);
		}
		return store;
	}

	/**
	 * @param countryCode
	 * @param type
	 * @param extn
	 * @return key
	 */
	public static String buildKey(String countryCode, String type, String extn) {
		// e.g. country "1", type "city", extn "data" give "_2_data_1_city_" before shortening; a
		// null extn counts as "data".
		String key = "_2_" + (extn == null ? "data" : extn) + "_" + countryCode
				+ "_" + type + "_";
		return CryptoHelper.getInstance().shortKey(key);
	}
}
