package com.albevex.model;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

// Supports serialization/deserialization of key/value pairs to/from JSON
public class StringMapRecord extends CallRecord {
	// Individual key/value pairs
	protected HashMap<String, String> stringValues = new HashMap<String, String>(
			10);

	@Override
	public final void fromJson(final JSONObject jsonRecord)
			throws JSONException {
		super.fromJson(jsonRecord); // Load superclass keys, allow override

		if (jsonRecord != null) {
			// Load any remaining keys
			Iterator<String> keys = jsonRecord.keys();

			while (keys.hasNext()) {
				String key = keys.next();
				// JSON null entries are skipped, so they vanish from the map and from toJson
				// output.
				if (!jsonRecord.isNull(key)) {
					final Object value = jsonRecord.get(key);
					// Non-strings keep only their text, e.g. 5 is stored as "5" and written back
					// as a string; the map is never cleared, so keys from earlier loads remain.
					if (value instanceof String) {
						final String str = jsonRecord.getString(key);
						this.stringValues.put(key, str);
					} else {
						// Non-string values are stored in their string form
						this.stringValues.put(key, value.toString());
					}
				}
			}
		}
	}

	@Override
	public final JSONObject toJson() throws JSONException {
		JSONObject obj = super.toJson();

		// Add all stringValues to object (replacing superclass keys if required)
		for (Map.Entry<String, String> entry : this.stringValues.entrySet()) {
			final String key = entry.getKey();
			if (key != null) {
				final String value = entry.getValue();
				obj.put(key, value);
			}
		}
		return obj;
	}
}
