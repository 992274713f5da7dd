/*
 * Empty marker that UpdateManager posts sticky when an update cycle starts.
 */
package and.p2l.lib.event;

public final class UpdateStartedEvent {
}
