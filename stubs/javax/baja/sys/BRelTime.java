/*
 * Stand-in of the station framework's API, which no registry serves: only what this module calls.
 */
package javax.baja.sys;

/**
 * A relative time in milliseconds.
 */
public final class BRelTime
  extends BValue
{
  public static BRelTime make(long millis) { return new BRelTime(millis); }

  private BRelTime(long millis) { this.millis = millis; }

  public long getMillis() { return millis; }

  public String toString(Context cx) { return millis + "ms"; }

  private final long millis;
}
