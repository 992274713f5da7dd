/*
 * Wraps one message string; UpdateManager posts it with the error text.
 */
package and.p2l.lib.event;

public class MessageEvent {
    public String message;
    public MessageEvent(String message) {
        this.message = message;
    }
}
