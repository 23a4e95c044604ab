/*
 * Stand-in of the station framework's API, which no registry serves: only what this module calls.
 */
package javax.baja.sys;

public final class BIcon
  extends BValue
{
  public static BIcon std(String name) { return new BIcon(name); }

  private BIcon(String name) { this.name = name; }

  public String toString(Context cx) { return name; }

  private final String name;
}
