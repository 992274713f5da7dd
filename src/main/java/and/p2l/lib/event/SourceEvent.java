/*
 * Wraps a call-log filter value so it can be posted as an event.
 */
package and.p2l.lib.event;

import and.p2l.lib.provider.query.ProviderQuery;

public final class SourceEvent {
    public ProviderQuery.LogFilter source;

    public SourceEvent(ProviderQuery.LogFilter source) {
        this.source = source;
    }
}
