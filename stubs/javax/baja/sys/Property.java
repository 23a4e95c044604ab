/*
 * Stand-in of the station framework's API, which no registry serves: only what this module calls.
 */
package javax.baja.sys;

/**
 * A property slot: its name is the name of the static field that holds it.
 */
public final class Property
{
  Property(Object defaultValue) { this.defaultValue = defaultValue; }

  public String getName() { return name; }

  final Object defaultValue;
  String name;
}
