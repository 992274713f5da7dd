/*
 * Looks up text entries by number through two stores for the same country and category. An
 * IntStore maps the entry number to a record number in a StringStore that holds the text. getIndex
 * caches an instance only when both stores have an open file; otherwise it returns null without
 * caching.
 */
package com.albevex.libs.datastore;

import java.io.IOException;
import java.util.HashMap;

public final class TextIndex {
	private IntStore offsetStore;
	private StringStore textStore;
	private RecordIndex index = new RecordIndex();

	private static final HashMap<String, TextIndex> instances = new HashMap<String, TextIndex>(
			5);

	private TextIndex(String countryCode, StoreRegistry.StoreType category) {
		offsetStore = (IntStore) StoreRegistry.getStore(countryCode, category,
				"data", 0);
		textStore = (StringStore) StoreRegistry.getStore(countryCode, category,
				"string", 0);
	}

	public static TextIndex getIndex(String countryCode, StoreRegistry.StoreType category) {
		String key = StoreRegistry.buildKey(countryCode, category.key, "data");
		TextIndex instance = instances.get(key);
		if (instance == null) {
			instance = new TextIndex(countryCode, category);
			if (instance.offsetStore.file == null) {
				instance = null;
			} else if (instance.textStore.file == null) {
				instance = null;
			} else {
				instances.put(key, instance);
			}
		}

		return instance;
	}

	public final String readText(long entryNumber, boolean nullIfEmpty) {
		try {
			int position = offsetStore.readInt(entryNumber);
			// A position of 0 means no text; that, a null decrypt or a caught exception all give
			// null or "" as nullIfEmpty asks.
			if (position > 0) {
				String data = textStore.readString(position);
				if (data != null)
					return data.trim();
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
		return nullIfEmpty ? null : "";
	}
}
