/*
 * Stand-in of the station framework's API, which no registry serves: only what this module calls.
 */
package javax.baja.sys;

public abstract class BEnum
  extends BValue
{
  public abstract int getOrdinal();

  public abstract String getTag();

  public abstract BEnumRange getRange();

  public String toString(Context cx) { return getTag(); }
}
