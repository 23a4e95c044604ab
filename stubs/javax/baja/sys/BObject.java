/*
 * Stand-in of the station framework's API, which no registry serves: only what this module calls.
 */
package javax.baja.sys;

public abstract class BObject
{
  public Type getType() { return Sys.loadType(getClass()); }

  public String toString(Context cx) { return getType().toString(); }

  public String toString() { return toString(null); }
}
