/*
 * Converts a country record between JSON and eleven public string fields, extending the shared
 * call-record serialization. Both directions run the superclass step first, then handle the
 * country keys, which must be spelled exactly as in the JSON, including the upper-case ISO2 and
 * ISO3.
 */
package com.albevex.model;

import org.json.JSONException;
import org.json.JSONObject;

public final class CountryInfo extends CallRecord {
	/**
	 * Every field keeps the raw JSON string, lengths and the supported flag included, and stays
	 * empty until fromJson fills it.
	 */
	public String name = "";
	public String iddCountryCode = "";
	public String minimumLength = "";
	public String maximumLength = "";
	public String supported = "";
	public String iddAccessCode = "";
	public String iso2 = "";
	public String iso3 = "";
	public String nddPrefix = "";
	public String partMinLength = "";
	public String partMaxLength = "";

	@Override
	public final void fromJson(final JSONObject jsonRecord) throws JSONException {
		// getString throws JSONException when a key is missing, so fromJson stops there and leaves
		// the earlier fields already overwritten.
		super.fromJson(jsonRecord);

		this.name = jsonRecord.getString("name");
		this.iddCountryCode = jsonRecord.getString("idd_country_code");
		this.minimumLength = jsonRecord.getString("minimum_length");
		this.maximumLength = jsonRecord.getString("maximum_length");
		this.supported = jsonRecord.getString("supported");
		this.iddAccessCode = jsonRecord.getString("idd_access_code");
		this.iso2 = jsonRecord.getString("ISO2");
		this.iso3 = jsonRecord.getString("ISO3");
		this.nddPrefix = jsonRecord.getString("ndd_prefix");
		this.partMinLength = jsonRecord.getString("part_min_length");
		this.partMaxLength = jsonRecord.getString("part_max_length");
	}

	@Override
	public final JSONObject toJson() throws JSONException {
		// Superclass keys are written first, so a country key with the same name replaces them.
		JSONObject obj = super.toJson();
		obj.put("name", this.name);
		obj.put("idd_country_code", this.iddCountryCode);
		obj.put("minimum_length", this.minimumLength);
		obj.put("maximum_length", this.maximumLength);
		obj.put("supported", this.supported);
		obj.put("idd_access_code", this.iddAccessCode);
		obj.put("ISO2", this.iso2);
		obj.put("ISO3", this.iso3);
		obj.put("ndd_prefix", this.nddPrefix);
		obj.put("part_min_length", this.partMinLength);
		obj.put("part_max_length", this.partMaxLength);
		return obj;
	}
}
