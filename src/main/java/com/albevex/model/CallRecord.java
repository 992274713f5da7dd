/*
 * Gives JSON records an empty default: the base class reads nothing and writes an empty object.
 * fromJson(String) parses the text and passes it to the JSONObject overload, so a subclass
 * overrides only fromJson(JSONObject) and toJson. toJsonString ignores nestedMode.
 */
package com.albevex.model;

import com.albevex.data.json.HasJson;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of the records that are saved to and loaded from JSON. Subclasses call super and add their
 * own keys.
 */
public class CallRecord implements HasJson, Cloneable {

	public CallRecord() {
	}

	public void fromJson(JSONObject json) throws JSONException {
	}

	public JSONObject toJson() throws JSONException {
		return new JSONObject();
	}

	public void fromJson(String json) throws JSONException {
		fromJson(new JSONObject(json));
	}

	public String toJsonString(boolean nestedMode) throws JSONException {
		return toJson().toString();
	}

	@Override
	public Object clone() {
		try {
			// Object.clone copies fields shallowly. Because the class implements Cloneable, the
			// catch below cannot run.
			return super.clone();
		} catch (CloneNotSupportedException e) {
			throw new AssertionError(e);
		}
	}
}
