/*
 * Turns an operator name into a logo key; callers share the one instance from getInstance.
 */
package and.p2l.lib.utils;

import java.util.Locale;

/**
 * Turns an operator name into the key of its logo drawable, logo_<country>_<key>.
 */
public final class OperatorResolver {

    private static final OperatorResolver instance = new OperatorResolver();

    public static OperatorResolver getInstance() {
        return instance;
    }

    /**
     * Lower case, with each run of other characters as one underscore: "AT&T Mobility" gives
     * "at_t_mobility". A null operator gives "".
     */
    public String getOperatorKey(String countryAlpha3, String operator) {
        if (operator == null) {
            return "";
        }
        // Locale.US keeps lower-casing the same on every device. Trimming first means outer spaces
        // add no underscore, but inner symbols still do: "T-Mobile!" gives "t_mobile_".
        return operator.trim().toLowerCase(Locale.US).replaceAll("[^a-z0-9]+", "_");
    }
}
