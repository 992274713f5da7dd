/*
 * Turns a caller's phone number text into a ResolvedNumber holding country, state, district, city,
 * operator and type. resolve keeps only digits and '+', handles sentinel values, and splits off a
 * country code, either from a leading '+' or from the home dialing code after dropping its trunk
 * prefix. It then passes the rest to lookupNumber, which checks length limits and tries ever
 * shorter prefixes through lookupByPrefix. lookupByPrefix reads per-country text indexes and
 * records hits and misses in static maps shared by every caller. Those maps keep their entries
 * until clearCache empties them.
 */
package com.albevex.libs.resolvenumbers;

import com.albevex.model.CountryInfo;
import com.albevex.libs.datastore.StoreRegistry.StoreType;
import com.albevex.libs.datastore.TextIndex;

import java.util.HashMap;
import java.util.HashSet;

public final class NumberResolver {

    /**
     * Successful prefix lookups keyed "countryCode_prefix", each stored as a clone taken before
     * applyOperator ran.
     */
    private static final HashMap<String, ResolvedNumber> resultCache = new HashMap<>(200);
    /**
     * Keys known to give no result, because the prefix did not parse or the index had no text, so
     * repeat lookups return null without reading the index.
     */
    private static final HashSet<String> invalidKeys = new HashSet<>();
    private static final HashMap<String, HashMap<Long, String>> lookupCache = new HashMap<>(5);
    /**
     * Eager singleton; all state is static, so the instance only gives access to resolve.
     */
    private static final NumberResolver instance = new NumberResolver();

    private NumberResolver() {
    }

    public static NumberResolver getInstance() {
        return instance;
    }

    /**
     * skipLengthCheck is true for partly typed input (the number search), whose length is not
     * checked against the country's limits.
     */
    public final ResolvedNumber resolve(String number, boolean skipLengthCheck) {
        // The caller's text is kept so every non-null result reports the number exactly as given,
        // not the purged form.
        final String originalNumber = number;
        ResolvedNumber resolvedNumber = null;

        if (number == null || number.length() == 0) {
            number = "";
        } else {
            //purge non-numbers
            char[] numberChars = number.toCharArray();
            // Compacts in place: j trails i and only digits and '+' are copied, e.g. "+44 (20)
            // 7-123" becomes "+44207123"; a '+' is kept wherever it appears.
            int j = 0;
            for (int i = 0; i < numberChars.length; i++) {
                if (Character.isDigit(numberChars[i]) || numberChars[i] == '+') {
                    numberChars[j++] = numberChars[i];
                }
            }
            number = new String(numberChars, 0, j);
        }

        // originalLength is the end index for the substring calls below, and it is refreshed after
        // the prefix strip so it matches the shortened text.
        int originalLength = number.length();

        String countryCode = null;
        boolean hasCountryCode = false;

        // The sentinels are matched on the caller's text, before non-digits are purged.
        if (isUnknownNumber(originalNumber)) {
            // Sentinel inputs get an empty record with no lookup; it is still given the caller's
            // text and "RESOLVED" status below.
            resolvedNumber = new ResolvedNumber();
        } else {
            if (!number.startsWith("+")) {
                // The next check is a separate if rather than an else, so it also sees whatever
                // stripCountryPrefix returns.
                number = CountryCodes.getInstance().stripCountryPrefix(number);
                originalLength = number.length();
            }
            if (number.startsWith("+")) { // we have a country code
                CountryInfo countryInfo = null;
                // Tries codes from longest to shortest: j is capped at 4, so "+4420..." tries
                // "4420", "442", "44" and then "4", keeping the first code getCountryInfo knows; j
                // > 0 means at least one digit after '+' is tried.
                for (int j = number.length() - 1; j > 0; j--) {
                    if (j > 4) {
                        continue;
                    }
                    countryCode = number.substring(1, j + 1);
                    countryInfo = CountryCodes.getInstance().getCountryInfo(countryCode);
                    if (countryInfo != null) {
                        break;
                    }
                }
                if (countryInfo != null) {
                    // Drops the '+' and the matched code, then uses the record's own idd code for
                    // the lookups.
                    number = number.substring(countryCode.length() + 1, originalLength);
                    countryCode = countryInfo.iddCountryCode;
                } else {
                    countryCode = null;
                }
                // Set even when no country matched; when one did, it later lets lookupNumber fill
                // in the country name although no city or state was found.
                hasCountryCode = true;
            } else {
                // Without '+', the number is treated as domestic to the home dialing code; if that
                // is null no trunk prefix is removed and the lookup receives a null code.
                countryCode = CountryCodes.getInstance().getHomeDialCode();
                if (countryCode != null) {
                    CountryInfo countryInfo = CountryCodes.getInstance().getCountryInfo(countryCode);
                    if (countryInfo != null) {
                        // Removes the national trunk prefix, e.g. with an nddPrefix of "0",
                        // "02071234" becomes "2071234".
                        if (number.startsWith(countryInfo.nddPrefix)) {
                            number = number.substring(countryInfo.nddPrefix.length(), originalLength);
                        } else {
                            // Some extra processing for NA and India
                            final int correctLength = Integer.parseInt(countryInfo.maximumLength);
                            // For home codes 1 and 91, a number longer than 10 digits that does
                            // not start with "1800" is retried as if dialed with '+', e.g.
                            // "919812345678" becomes "+919812345678", and that recursive result is
                            // returned directly.
                            if (countryCode.equals("1") || countryCode.equals("91")) {
                                if (!number.startsWith("1800") && originalLength > 10) {
                                    String leadingPlus = number;
                                    if (!number.startsWith("+")) {
                                        leadingPlus = "+" + number;
                                    }
                                    resolvedNumber = resolve(leadingPlus, skipLengthCheck);
                                    if (resolvedNumber != null) {
                                        resolvedNumber.number = originalNumber;
                                        resolvedNumber.status = "RESOLVED";
                                    }
                                    return resolvedNumber;
                                }
                            }
                        }
                    }
                }
            }

            // Reached for '+' numbers and for domestic numbers that did not take the retry above.
            resolvedNumber = lookupNumber(number, countryCode, skipLengthCheck, hasCountryCode);
        }

        // Setting these here gives each non-null result, the sentinel case included, the caller's
        // text and "RESOLVED" status.
        if (resolvedNumber != null) {
            resolvedNumber.number = originalNumber;
            resolvedNumber.status = "RESOLVED";
        }

        return resolvedNumber;
    }

    /**
     * Checks the national number against the country's length limits, then searches shorter and
     * shorter prefixes; always returns a non-null result, filled with "Unknown" or "INVALID INPUT"
     * texts when nothing matches.
     */
    private static ResolvedNumber lookupNumber(String number, String countryCode, boolean skipLengthCheck,
                                               boolean hasCountryCode) {

        ResolvedNumber result = null;
        boolean isInvalidInput = false;

        int maximumNumberLength;
        int minimumNumberLength = 0;

        final int numberLength = number.length();

        CountryInfo countryInfo = CountryCodes.getInstance().getCountryInfo(countryCode);

        if (countryInfo != null) {
            // If the country record's limits do not parse, a trace is printed and the maximum
            // becomes 0, so unless skipLengthCheck is set any non-empty number is rejected as too
            // long.
            try {
                minimumNumberLength = Integer.parseInt(countryInfo.minimumLength);
                maximumNumberLength = Integer.parseInt(countryInfo.maximumLength);
            } catch (Exception e) {
                e.printStackTrace();
                maximumNumberLength = 0;
            }
            // Lengths are counted after the country code and trunk prefix have been removed.
            if ((!skipLengthCheck) && ((numberLength < minimumNumberLength) || (numberLength > maximumNumberLength))) {
                isInvalidInput = true;
            } else {
                // Only countries whose supported flag is "1" are searched; others keep a null
                // result and get the "Unknown" fields below.
                if ((countryCode != null) && (countryInfo != null) && countryInfo.supported.equals("1")) {
                    final int maxPrefixLength = Integer.parseInt(countryInfo.partMaxLength);
                    final int minPrefixLength = Integer.parseInt(countryInfo.partMinLength);
                    // Starts at the country's longest prefix, capped at the number's length, and
                    // drops a digit per pass until a hit or partMinLength; e.g. maximum 5 and
                    // minimum 2 on "98123456" tries "98123", "9812", "981", "98". The three digits
                    // after the prefix go along as hints, with 'a' passed once the number has
                    // ended, and the do-while always runs at least once.
                    int start = maxPrefixLength <= numberLength ? maxPrefixLength : numberLength;
                    do {
                        result = lookupByPrefix(number.substring(0, start), countryCode,
                                number.length() > start ? number.charAt(start) : 'a',
                                number.length() > start + 1 ? number.charAt(start + 1) : 'a',
                                number.length() > start + 2 ? number.charAt(start + 2) : 'a');
                        start--;
                    } while (result == null && start >= minPrefixLength);
                }
            }
        }

        // Nothing was found or searched, so every place field reads "Unknown".
        if (result == null) {
            result = new ResolvedNumber();
            result.city = "Unknown";
            result.district = "Unknown";
            result.state = "Unknown";
            result.country = "Unknown";
        }

        // Overwrites the place fields only; the country is settled by the next step.
        if (isInvalidInput) {
            result.city = "INVALID INPUT";
            result.district = "INVALID INPUT";
            result.state = "INVALID INPUT";
        }

        // Fall back to the country name of the dialing code when no usable country was resolved
        if (countryInfo == null) {
            result.country = "Unknown";
        } else if (!ResolvedNumber.isUsableValue(result.country) && (
                (!countryInfo.supported.equals("1") || ResolvedNumber.isUsableValue(result.city)
                        || ResolvedNumber.isUsableValue(result.state))
                        || (hasCountryCode))) {
            // The dialing code's country name is used when no usable country came back and the
            // country is not searchable, a city or state was found, or the number carried a '+'
            // code; a supported country dialed domestically with no match keeps "Unknown".
            result.country = CountryCodes.getInstance().resolveCountryName(countryInfo.iddCountryCode);
        }

        return result;
    }

    /**
     * Resolves one prefix for one country, first from the caches and then from the country's text
     * indexes; returns null when nothing is found or no index exists.
     */
    private static ResolvedNumber lookupByPrefix(final String number, final String countryCode, final char operator,
                                                 final char tech, final char location) {
        // check if we have it in cache
        final String key = countryCode + "_" + number;
        if (invalidKeys.contains(key)) {
            return null;
        }
        ResolvedNumber result = resultCache.get(key);

        String cacheKey = number;

        if (result != null) {
            // found in cache, will return clone
            result = (ResolvedNumber) result.clone();
            // applyOperator works on the copy with this call's hint digits, so the cached entry
            // keeps the index's operator.
            applyOperator(result, countryCode, operator, tech, location);
        } else {
            int numberValue;
            try {
                // A prefix that is empty or too large for an int fails here and is remembered as
                // invalid.
                numberValue = Integer.parseInt(number);
            } catch (NumberFormatException e) {
                e.printStackTrace();
                invalidKeys.add(key);
                return null;
            }

            // The index key can differ from the prefix: code 1 uses the first three digits
            // ("21255" reads 212), code 86 uses digits two to seven for numbers starting with "1"
            // ("13812345" reads 381234) and the first three otherwise; other codes use the whole
            // prefix.
            if (countryCode.equals("1")) {
                if (number.length() >= 3) {
                    cacheKey = number.substring(0, 3);
                }
            } else if (countryCode.equals("86")) {
                if (number.startsWith("1")) {
                    if (number.length() >= 7) {
                        cacheKey = number.substring(1, 7);
                    }
                } else {
                    if (number.length() >= 3) {
                        cacheKey = number.substring(0, 3);
                    }
                }
            }

            TextIndex textIndex = null;
            // For code 44 the first read is from the city index; every other code reads the state
            // index first.
            if (countryCode.equals("44")) {
                textIndex = TextIndex.getIndex(countryCode, StoreType.CITY);
            } else {
                textIndex = TextIndex.getIndex(countryCode, StoreType.STATE);
            }

            if (textIndex != null) {
                // This read uses the derived cacheKey, while the city, operator and type reads
                // below use the full prefix value.
                String resolveText = textIndex.readText(Long.valueOf(cacheKey), true);
                if (resolveText != null) {
                    result = new ResolvedNumber();
                    if (countryCode.equals("86")) {
                        // Code 86 text has the form "city:state"; without a ':' both fields stay
                        // empty.
                        String[] cityAndState = resolveText.split(":");
                        if (cityAndState.length > 1) {
                            result.state = cityAndState[1];
                            result.city = cityAndState[0];
                        }
                        if (number.startsWith("1")) {
                            result.type = "mobile";
                        } else {
                            result.type = "landline";
                        }
                    } else if (countryCode.equals("44")) {
                        result.city = resolveText;
                        result.type = "landline";
                    } else {
                        // second get city
                        result.state = resolveText;
                        TextIndex citiesIndex = TextIndex.getIndex(countryCode, StoreType.CITY);
                        if (citiesIndex != null) {
                            // City text may be "city,district"; only an exact two-part split sets
                            // district, so any other count leaves district untouched and keeps the
                            // first part as city.
                            result.city = citiesIndex.readText(numberValue, false);
                            if (result.city != null) {
                                String[] cityParts = result.city.split(",");
                                result.city = cityParts[0];
                                if (cityParts.length == 2) {
                                    result.district = cityParts[1];
                                }
                            } else {
                                // A missing entry becomes "" rather than null.
                                result.city = "";
                            }
                        }
                        // Operator and type reads share one guard: an exception is printed and the
                        // result keeps what was already set.
                        try {
                            TextIndex operatorIndex = TextIndex.getIndex(countryCode, StoreType.OPERATOR);
                            if (operatorIndex != null) {
                                result.operator = operatorIndex.readText(numberValue, false);
                            }

                            TextIndex mlIndex = TextIndex.getIndex(countryCode, StoreType.ML);
                            if (mlIndex != null) {
                                result.type = mlIndex.readText(numberValue, false);
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // For code 1 the country name comes from a separate index keyed by the
                        // three-digit cacheKey and is normalized through CountryCodes.
                        if (countryCode.equals("1")) {
                            TextIndex countryIndex = TextIndex.getIndex(countryCode, StoreType.COUNTRY);
                            if (countryIndex != null) {
                                String countryName = countryIndex.readText(Long.valueOf(cacheKey), true);
                                if (countryName != null) {
                                    result.country = CountryCodes.normalizeName(countryName);
                                }
                            }
                        }
                    }

                    result.status = "RESOLVED";
                    // A copy is stored before applyOperator, so a cache hit starts from the index's
                    // operator and changes made by callers never reach the cache.
                    resultCache.put(key, (ResolvedNumber) result.clone());

                    applyOperator(result, countryCode, operator, tech, location);
                } else {
                    // Only a miss in an existing index is remembered; when the index itself is
                    // absent nothing is stored and the next call tries again.
                    invalidKeys.add(key);
                }
            }
        }

        return result;
    }

    /**
     * Acts only on code 91 landlines: the first digit after the prefix picks the operator name,
     * some choices narrowed by state or by the next two digits. A digit outside 2 to 7 clears the
     * operator, while unmatched sub-cases, such as '5' in another state or '7' with another tech
     * digit, keep the index's operator.
     */
    private static void applyOperator(ResolvedNumber result, String countryCode, char operator, char tech, char location) {
        if (countryCode.equals("91") && result.type.equals("landline")) {
            if (operator == '2') {
                // special handling for landlines in specific states
                if (result.state.equals("New Delhi") || result.state.equals("Delhi") || result.state.equals("Mumbai")) {
                    result.operator = "Mtnl";
                } else {
                    result.operator = "Bsnl";
                }
            } else if (operator == '3') {
                result.operator = "Reliance";
            } else if (operator == '4') {
                result.operator = "Airtel";
            } else if (operator == '5') {
                if (result.state.equals("Punjab")) {
                    result.operator = "Hfcl";
                } else if (result.state.equals("Rajasthan")) {
                    result.operator = "Mts";
                }
            } else if (operator == '6') {
                result.operator = "Tata Indicom";
            } else if (operator == '7') {
                if (tech == '1') {
                    result.operator = "Vodafone";
                } else if (tech == '9') {
                    if (location == '1' || location == '2') {
                        result.operator = "Videocon";
                    } else if (location == '3') {
                        result.operator = "Mts";
                    } else if (location == '4') {
                        result.operator = "Aircel";
                    }
                }
            } else {
                result.operator = "";
            }
        }

    }

    /**
     * Empties the hit and miss caches together, so later lookups read the indexes afresh.
     */
    public static void clearCache() {
        // cache storage
        resultCache.clear();
        invalidKeys.clear();
        for (HashMap<Long, String> map : lookupCache.values()) {
            map.clear();
        }

        lookupCache.clear();
    }

    /**
     * Compares the raw input case-insensitively, and null counts as unknown, so resolve returns an
     * empty resolved record for null.
     */
    public static boolean isUnknownNumber(String number) {
        return (number == null || number.equalsIgnoreCase("unknown") || number.equalsIgnoreCase("-1")
                || number.equalsIgnoreCase("-2"));
    }
}
