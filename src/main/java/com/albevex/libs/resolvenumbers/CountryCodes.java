package com.albevex.libs.resolvenumbers;

import java.util.ArrayList;
import java.util.HashMap;

import com.albevex.model.CountryInfo;
import com.albevex.libs.crypto.AesCipher;

/**
 * Singleton service that maps phone numbers to country information using
 * the on-disk dictionary files of {@link DictionaryRegistry}. Results are
 * cached in memory for repeated lookups.
 */
public final class CountryCodes {

	/** Cache of lookup key to country info (or null for misses). */
	private static final HashMap<String, CountryInfo> infoCache = new HashMap<>(200);
	/** Cache of dial code to resolved country name. */
	private static final HashMap<String, String> nameCache = new HashMap<>(200);

	private static final CountryCodes instance = new CountryCodes();
	/**
	 * The dial code "1" appears twice. USA is put last, so the maps give "1" → "USA", "us", "usa".
	 * "Others" is stored under the empty dial code.
	 */
	public final HashMap<String, String> nameToDialCode = new HashMap<>(10);
	public final HashMap<String, String> dialCodeToName = new HashMap<>(10);
	public final HashMap<String, String> dialCodeToAlpha2 = new HashMap<>(10);
	public final HashMap<String, String> dialCodeToAlpha3 = new HashMap<>(10);
    /**
     * "0" starts with a digit, so DictionaryRegistry opens a per-name file for it.
     */
    private String dictionaryName = "0";
	public String countryCode;
	public String homeDialCode = null;

	public static CountryCodes getInstance() {
		return instance;
	}

    private CountryCodes() {
		final String[] names = {"Canada", "China", "India", "UK",  "USA",   "Others"};
    	final String[] numbers = {  "1",    "86",    "91",   "44",   "1",      ""};
    	final String[] alpha2 = {  "ca",  "cn",    "in",  "gb",  "us",    "ot"};
        final String[] alpha3 = {  "can", "chn",   "ind", "gbr", "usa",  "oth"};
        for (int j = 0; j < names.length; j++) {
			nameToDialCode.put(names[j], numbers[j]);
			dialCodeToName.put(numbers[j], names[j]);
			dialCodeToAlpha2.put(numbers[j], alpha2[j]);
			dialCodeToAlpha3.put(numbers[j], alpha3[j]);
		}
	}

	public final void setCountryCode(String countryCode) {
		this.countryCode = countryCode;
		// Clearing the cached dial code forces the next getHomeDialCode to query the dictionary again.
		homeDialCode = null;
	}
	
	
	/**
	 * countryCode must be set before this is called. "ot" and "" return null. A null lookup result
	 * is never cached, so a miss is queried again on each call.
	 */
	public final String getHomeDialCode() {
		String retvalue = homeDialCode;
		
		if(homeDialCode != null)
			return retvalue;

		if(countryCode.equals("ot") || countryCode.equals(""))
			return retvalue;

		// Keys in this dictionary are upper-case country codes.
		byte[] value = DictionaryRegistry.getInstance().lookup(dictionaryName, countryCode.toUpperCase().getBytes());
		if(value != null)
			retvalue = new String(value);

		homeDialCode = retvalue;
		return retvalue;
	}

	public final String stripCountryPrefix(String address) {
		String dialCode = getHomeDialCode();
		if(dialCode != null) {
			CountryInfo ci = getCountryInfo(dialCode);
			if(ci != null) {
				// Replaces the IDD access code with "+". For example, "0044…" with access code
				// "00" becomes "+44…".
				if(address.startsWith(ci.iddAccessCode)) {
					address = address.substring(ci.iddAccessCode.length(), address.length());
					address = "+" + address;
				}
			}
		}
		return address;
	}
	
	/**
	 * Scans every record stored under the number and keeps the last parsed name. When nothing
	 * matches it returns "" and caches nothing.
	 */
	public final String resolveCountryName(String phoneNumber) {
		// check from cache
		String name = nameCache.get(phoneNumber);
		if (name == null) {
            if (phoneNumber != null) {
                // known dial codes first
                name = dialCodeToName.get(phoneNumber);
                if (name == null) {
                    CountryInfo ci = null;
                    final byte[] bytes = phoneNumber.getBytes();
					final ArrayList<String> nodeNames = new ArrayList<>();
					int j = 0;
                    // lookup db
                    DictionaryRegistry.getInstance().resetReader(dictionaryName);
                    do {
                        byte[] value = DictionaryRegistry.getInstance()
								.lookupNext(dictionaryName, bytes);
                        // A null return ends the loop. This happens at the end of the chain and on
                        // a failed decrypt or parse.
                        ci = parseCountryInfo(value);
                        if (ci != null) {
							nodeNames.add(ci.name);
							j++;
						}
                    } while (ci != null);

                    if (j <= 0) return "";
					name = nodeNames.get(j - 1);

					// shared dial codes resolve to a fixed country
                    if (phoneNumber.equals("1")) name = "USA";
                    else if (phoneNumber.equals("7")) name = "Russia";
                }
            }
            nameCache.put(phoneNumber, name);
        }
        return name;
	}
	
	public final CountryInfo getCountryInfo(String dialCode) {
		CountryInfo ci = null;
		if (dialCode != null) {
			// retrieve from cache
			ci = infoCache.get(dialCode);
			if (ci == null) {
				// lookup db
				byte[] value = DictionaryRegistry.getInstance().lookup(dictionaryName, dialCode.getBytes());
				if (value != null) {
					ci = parseCountryInfo(value);
					infoCache.put(dialCode, ci);
				} else {
					infoCache.put(dialCode, null);
				}
			}
		}
		return ci;
	}
	
	private static CountryInfo parseCountryInfo(byte[] value) {
		CountryInfo ci = null;
		String ciJson = null;

		if (value != null) {
			// Dictionary values are stored encrypted and decoded with the shared AesCipher
			// instance.
			value = AesCipher.getInstance().decrypt(value);
			if (value != null) {
				ciJson = new String(value);
				ci = new CountryInfo();
				try {
					ci.fromJson(ciJson);
				} catch (Exception e) {
					e.printStackTrace();
					return null;
				}
			}
		}
		return ci;
	}
	
	/**
	 * getAlpha3("Canada") gives "usa" because both names share dial code "1".
	 */
	public final String getAlpha3(final String countryName) {
		if (countryName != null) {
			String code3 = nameToDialCode.get(countryName);
			if(code3 != null) {
				code3 = dialCodeToAlpha3.get(code3);
				if(code3 != null)
				return code3;
			}
		} 
		return "";
	}

	/** Normalizes common country name variants to standard forms. */
	public static String normalizeName(String name) {
		if (name == null) {
			return name;
		}
		if (name.equalsIgnoreCase("United States")) {
			return "USA";
		}
		if (name.equalsIgnoreCase("United Kingdom")) {
			return "UK";
		}
		return name;
	}

	/** Returns {@code true} if the alpha-2 code maps to a known country. */
	public final boolean isKnownAlpha2(String code) {
		// containsValue is case-sensitive, while the "ot" exclusion ignores case.
		return code != null && !code.equalsIgnoreCase("ot") && dialCodeToAlpha2.containsValue(code);
	}

	/** Picks the first known alpha-2 code from the two options, defaulting to "ot". */
	public static String pickCountry(String primary, String fallback) {
		String cc = instance.isKnownAlpha2(primary) ? primary
				: instance.isKnownAlpha2(fallback) ? fallback
				: "ot";
		return instance.isKnownAlpha2(cc) || instance.isKnownAlpha2(cc)
				? cc : "ot";
	}

	/** Returns {@code true} if the given country name maps to the same alpha-2 code as the current default. */
	public final boolean matchesCountry(final String countryName) {
		// "Canada" resolves to "us" because Canada and USA share dial code "1".
		String dialCode = nameToDialCode.get(countryName);
		if (dialCode != null) {
			String alpha2 = dialCodeToAlpha2.get(dialCode);
			if (alpha2 != null) {
				return countryCode.equalsIgnoreCase(alpha2);
			}
		}
		return false;
	}

	/** Returns null when the address is just the country name and that country is the current default. */
	public final String stripCountryCode(ResolvedNumber contact) {
		// Returns the formatted address unchanged in every other case, including null.
		final String address = contact.formatAddress();
		if (address != null && address.equals(contact.country) && matchesCountry(contact.country)) {
			return null;
		}
		return address;
	}
}
