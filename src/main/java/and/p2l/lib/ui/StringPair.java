package and.p2l.lib.ui;

/**
 * Pair of two strings
 *
 */
public final class StringPair {
  /**
   * Public mutable fields with no constructor; both start null.
   */
  public String first;
  public String second;
}
