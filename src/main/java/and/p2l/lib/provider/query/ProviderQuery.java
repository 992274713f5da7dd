/*
 * Base for the provider queries here; it adds to CursorSource a LogFilter enum that CallLogQuery
 * uses to choose which call types to return.
 */
package and.p2l.lib.provider.query;

import com.albevex.base.cursor.CursorSource;

/**
 * Represents a content provider query.
 */
public class ProviderQuery extends CursorSource {

    /**
     * A filter enumeration.
     */
    public enum LogFilter {
        /**
         * Each label equals the name of its constant.
         */
        ALL("ALL"), ONLY_CALLS("ONLY_CALLS"), ONLY_SMS("ONLY_SMS"), ONLY_INCOMING_CALLS("ONLY_INCOMING_CALLS"), ONLY_OUTGOING_CALLS("ONLY_OUTGOING_CALLS"), ONLY_MISSED_CALLS("ONLY_MISSED_CALLS");

        public final String getLabel() {
            return label;
        }

        private LogFilter(String label) {
            this.label = label;
        }

        private final String label;

    }
}
