/*
 * Stand-in of the station framework's API, which no registry serves: only what this module calls.
 */
package javax.baja.sys;

/**
 * An action slot: its name is the name of the static field that holds it, and invoking it runs the
 * component's method "do" + that name capitalised.
 */
public final class Action
{
  public String getName() { return name; }

  String name;
}
