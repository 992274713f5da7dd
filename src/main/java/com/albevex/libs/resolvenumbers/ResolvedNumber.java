/*
 * Holds one resolved number's place, operator and type as public strings on top of CallRecord,
 * with JSON reading and writing under snake_case keys. fromJson reads only the keys present, fills
 * an empty state from district or city, and expands "m"/"l" type codes, while toJson writes every
 * field. formatAddress builds a display line from city, district and state and adds the country
 * when needed. isUsableValue is the shared test for whether a text counts as real data, used here
 * and by NumberResolver.
 */
package com.albevex.libs.resolvenumbers;

import com.albevex.model.CallRecord;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public final class ResolvedNumber extends CallRecord {

    /**
     * Holds the text as the caller passed it to resolve, not the purged digits.
     */
    public String number = "";
    public String numberGoodFormat = "";

    public String country = "";

    public String state = "";

    public String district = "";
    public String city = "";

    public String operator = "";
    public String operatorLogo = "";

    public String type = "";
    public String typeLogo = "";

    public String status = "";

    @Override
    public final void fromJson(JSONObject json) throws JSONException {
        // CallRecord's own fields are read first.
        super.fromJson(json);

        if (json.has("number")) {
            this.number = json.getString("number");
        }

        if (json.has("number_good_format")) {
            this.numberGoodFormat = json.getString("number_good_format");
        }

        if (json.has("country")) {
            this.country = json.getString("country");
        }

        if (json.has("state")) {
            this.state = json.getString("state");
        }

        if (json.has("district")) {
            this.district = json.getString("district");
        }

        if (json.has("city")) {
            this.city = json.getString("city");
        }

        // An empty state takes district, else city, using the values just read; this happens
        // before operator and type are read.
        if (this.state.equals("")) {
            if (!this.district.equals("")) {
                this.state = this.district;
            } else {
                if (!this.city.equals("")) {
                    this.state = this.city;
                }
            }
        }

        if (json.has("operator")) {
            this.operator = json.getString("operator");
        }

        if (json.has("operator_logo")) {
            this.operatorLogo = json.getString("operator_logo");
        }

        if (json.has("type")) {
            this.type = json.getString("type");
        }

        if (json.has("type_logo")) {
            this.typeLogo = json.getString("type_logo");
        }

        if (json.has("status")) {
            this.status = json.getString("status");
        }

        // Expands the short codes, though getNumberType accepts both forms.
        if (this.type.equals("m")) {
            this.type = "mobile";
        } else if (this.type.equals("l")) {
            this.type = "landline";
        }
    }

    @Override
    public final JSONObject toJson() throws JSONException {
        JSONObject json = super.toJson();

        json.put("number", this.number);
        json.put("number_good_format", this.numberGoodFormat);
        json.put("country", this.country);
        json.put("state", this.state);
        json.put("district", this.district);
        json.put("city", this.city);
        json.put("operator", this.operator);
        json.put("operator_logo", this.operatorLogo);
        json.put("type", this.type);
        json.put("type_logo", this.typeLogo);
        json.put("status", this.status);

        return json;
    }

    /**
     * Gives "MOBILE", "LANDLINE", "SYSTEM" or "OTHER"; a known type wins over the system-number
     * check.
     */
    public final String getNumberType() {
        String result = "OTHER";

        if (this.type.equals("m") || this.type.equals("mobile")) {
            result = "MOBILE";
        } else if (this.type.equals("l") || this.type.equals("landline")) {
            result = "LANDLINE";
        } else if (PhoneNumbers.isSystemNumber(this.number)) {
            result = "SYSTEM";
        }

        return result;
    }

    public final String formatAddress() {
        String result = "";

        boolean countryNeeded = false;
        boolean hasData = false;

        // Kept because country may be replaced by translated text below, while the decision to
        // show a country uses the stored name.
        String originalCountry = this.country;

        // zh country mapping
        if (Locale.getDefault().getLanguage().startsWith("zh")) {
            // The translated values replace the fields themselves, not just the output.
            this.country = TextResolver.resolve(this.country);
            this.state = TextResolver.resolve(this.state);
            this.district = TextResolver.resolve(this.district);
            this.city = TextResolver.resolve(this.city);
        }

        if (this.city != null) {
            if (isUsableValue(this.city)) {
                // With an empty soFar, joinParts returns the city alone.
                result += joinParts("", this.city, "");
                hasData = true;
            }

            // District is skipped when equal to city, e.g. city and district both "Pune" show
            // once.
            if (!this.city.equals(this.district) && isUsableValue(this.district)) {
                result += joinParts(result, this.district, "");
                hasData = true;
            }

            // State is added only when it differs from both city and district, after its notes are
            // stripped; the stripped value is written back to state.
            if (!(this.city.equals(this.state) || this.district.equals(this.state))) {
                this.state = stripParentheticals(this.state);
                if (isUsableValue(this.state)) {
                    result += joinParts(result, this.state, "");
                    hasData = true;
                }
            }
        }

        // Add country data on a special case
        boolean isCountry = CountryCodes.getInstance().matchesCountry(originalCountry);
        if (!isCountry) {
            countryNeeded = true;
        } else if ((((isUsableValue(this.city) || isUsableValue(this.district) || isUsableValue(this.state)))
                && (!originalCountry.equals("Unknown")))) {
            countryNeeded = false;
        } else {
            countryNeeded = true;
        }

        if (isCountry && !hasData) {
            countryNeeded = true;
        }

        if (countryNeeded) {
            if (isUsableValue(originalCountry)) {
                result += joinParts(result, this.country, "");
            } else if (originalCountry.equals("Unknown")) {
                this.country = "Unknown";
                result += joinParts(result, this.country, "");
            }
        }

        return result;
    }

    /**
     * Returns only the piece to append: ", " (or ", " plus partPrefix) followed by part when
     * soFar is non-empty, part alone when soFar is empty, and "" when part is empty.
     */
    private static String joinParts(String soFar, String part, String partPrefix) {
        String result = "";
        if (!part.equals("")) {
            if (!soFar.equals("")) {
                if (!partPrefix.equals("")) {
                    result += ", " + partPrefix;
                } else {
                    result += ", ";
                }
            }
            result += part;
        }
        return result;
    }

    /**
     * Removes the first "(includes" note and the first "(excludes" note, each with the character
     * before it, then trims; e.g. "Delhi (includes X)" becomes "Delhi". A note with no closing ")"
     * stays, and null comes back as null.
     */
    private static String stripParentheticals(String value) {
        final String[] beginMarkers = {"(includes", "(excludes"};
        final String[] endMarkers = {")", ")"};

        String result = value;
        for (int i = 0; i < beginMarkers.length; i++) {
            String beginMarker = beginMarkers[i];
            String endMarker = endMarkers[i];
            if (result != null) {
                int length = result.length();
                int beginIndex = result.indexOf(beginMarker);

                if (beginIndex >= 0) {
                    int endIndex = result.indexOf(endMarker, beginIndex + 1);

                    if (endIndex >= 0) {
                        // Drops the space before the note and the note up to its closing mark.
                        beginIndex--;
                        endIndex++;

                        String tempStart = result.substring(0, Math.max(beginIndex, 0));
                        String tempEnd = result.substring(endIndex, length);

                        result = tempStart + tempEnd;
                    }
                }
            }

        }
        if (result != null) {
            result = result.trim();
        }
        return result;
    }

    /**
     * Null, empty and the listed marker texts, in any case, count as no data.
     */
    public static boolean isUsableValue(String value) {
        return ((value != null) && (!value.equalsIgnoreCase("")) && (!value.equalsIgnoreCase("UNKNOWN"))
                && (!value.equalsIgnoreCase("NOT SUPPORTED YET")) && (!value.equalsIgnoreCase("COUNTRY CODE NOT VALID"))
                && (!value.equalsIgnoreCase("INVALID INPUT")));
    }
}
