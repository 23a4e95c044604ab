/*
 * Stand-in of the station framework's API, which no registry serves: only what this module calls.
 */
package javax.baja.sys;

/**
 * The type of a class of objects; Sys.loadType() gives one instance a class.
 */
public final class Type
{
  Type(Class<?> typeClass) { this.typeClass = typeClass; }

  public String toString() { return typeClass.getName(); }

  private final Class<?> typeClass;
}
