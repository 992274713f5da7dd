package com.albevex.model;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ValuesRecord extends CallRecord {
	// Map from name to value
	protected HashMap<String, String> values = new HashMap<String, String>(10);
	// Set of names that indicate keyed values
	protected HashSet<String> keys = new HashSet<String>(10);
	
	/**
	 * Set only by toJsonString and never reset, so later toJson calls reuse the last mode.
	 */
	protected boolean nestedMode = false;
	
	// Flattens keyed and nested values into a single map
	@Override
	public final void fromJson(final JSONObject jsonRecord)
			throws JSONException {
		super.fromJson(jsonRecord); // Load superclass keys, allow override

		this.values.clear();
		this.keys.clear();
		if (jsonRecord != null) {
			// Check for and collect key names
			Iterator<String> names = jsonRecord.keys();
			while (names.hasNext()) {
				final String name = names.next();
				// Every top-level name becomes a key, even with a null value; nested names never
				// do.
				if (!name.equals("values")) { // Skip the "values" name itself
					this.keys.add(name);
				}
			}
			 
			// Load keyed values
			loadValues(jsonRecord);
			
			// Load nested values if available
			if (!jsonRecord.isNull("values")) {
				// Loaded second, so a nested entry overwrites a top-level value of the same name.
				loadValues(jsonRecord.getJSONObject("values"));
			}
		}
	}
	
	private void loadValues(JSONObject jsonRecord) throws JSONException {
		
		if (jsonRecord != null) {
			// Check for and collect key names
			Iterator<String> nameKeys = jsonRecord.keys();
			while (nameKeys.hasNext()) {
				final String jsonName = nameKeys.next();
				if(!jsonName.equals("values")){
					if (!jsonRecord.isNull(jsonName)) {
						final String str = jsonRecord.getString(jsonName);
						this.values.put(jsonName, str);
					}
				}
			}
		}
	}
	

	// Nest non-keyed values into "values" object
	@Override
	public final JSONObject toJson() throws JSONException {
		JSONObject obj = super.toJson();

		// Put all key values at top-level
		JSONObject valuesObj = new JSONObject();

		for (Map.Entry<String, String> entry : this.values.entrySet()) {
			final String vName = entry.getKey();
			if (vName != null && (!this.nestedMode || !this.keys.contains(vName))) {
				final String value = entry.getValue();
				if (this.keys.contains(vName)) {
					obj.put(vName, value);
				} else {
					valuesObj.put(vName, value);
				}
			}
		}
		
		// "values" is always written, empty if every value is keyed.
		obj.put("values", valuesObj);
		return obj;
	}

	// Sets nestedMode (keyed values are left out while it is set) and serializes
	@Override
	public final String toJsonString(boolean nestedMode) throws JSONException {
		this.nestedMode = nestedMode;
		JSONObject obj = this.toJson();
		return obj.toString();
	}
	
	
	public final void putValue(String name, String value, boolean isKey) {
		this.values.put(name, value);
		// A false flag does not remove an existing key, so a name once keyed stays top-level.
		if (isKey) {
			this.keys.add(name);
		}
	}
}
