/*
 * Stand-in of the station framework's API, which no registry serves: only what this module calls.
 */
package javax.baja.sys;

public final class BBoolean
  extends BValue
{
  public static final BBoolean TRUE = new BBoolean(true);

  private BBoolean(boolean value) { this.value = value; }

  public String toString(Context cx) { return String.valueOf(value); }

  private final boolean value;
}
