/*
 * Holds a location as country, state, district and city, with count totals for that location and a
 * view type. It adds these fields to the JSON handled by CallRecord. getLocationName joins the
 * four place parts through UiUtils.buildDescription.
 */
package and.p2l.lib.entry;

import and.p2l.lib.utils.UiUtils;

import com.albevex.model.CallRecord;

import org.json.JSONException;
import org.json.JSONObject;

public final class LocationEntry extends CallRecord {

    public String country = "";
    public String state = "";
    public String district = "";
    public String city = "";

    public String totalEntries;
    public String totalDistricts;
    public String totalCities;

    public int viewType = 1;

    @Override
    public final void fromJson(JSONObject json) throws JSONException {
        // Reads the parent's fields first, so keys shared with CallRecord are filled before this
        // class reads its own.
        super.fromJson(json);

        country = json.getString("country");
        state = json.getString("state");
        // District is optional on read: when the key is missing the field keeps its current value,
        // which starts as "". toJson always writes it.
        if (json.has("district")) {
            district = json.getString("district");
        }
        city = json.getString("city");

        // The three totals are read with getString, so JSON lacking any of these keys fails the
        // whole read with a JSONException.
        totalEntries = json.getString("total_entries_for_location");
        totalDistricts = json.getString("total_districts");
        totalCities = json.getString("total_cities");

        viewType = json.getInt("viewType");
    }

    @Override
    public final JSONObject toJson() throws JSONException {
        JSONObject json = super.toJson();

        json.put("country", country);
        json.put("state", state);
        json.put("district", district);
        json.put("city", city);

        json.put("total_entries_for_location", totalEntries);
        json.put("total_districts", totalDistricts);
        json.put("total_cities", totalCities);

        json.put("viewType", viewType);

        return json;
    }

    public final String getLocationName() {
        return UiUtils.buildDescription(country, state, district, city);
    }
}
