/*
 * Stand-in of the station framework's API, which no registry serves: only what this module calls.
 */
package javax.baja.sys;

public final class Flags
{
  public static final int READONLY = 1;
  public static final int HIDDEN = 4;
}
