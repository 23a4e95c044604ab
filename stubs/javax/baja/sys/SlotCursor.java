/*
 * Stand-in of the station framework's API, which no registry serves: only what this module calls.
 */
package javax.baja.sys;

import java.util.Iterator;
import java.util.List;

/**
 * Walks the values of a component's properties.
 */
public final class SlotCursor<T>
{
  SlotCursor(List<Object> values) { this.values = values.iterator(); }

  /**
   * Moves to the next value that is an instance of the class; false when there is none.
   */
  public boolean next(Class<?> valueClass)
  {
    while (values.hasNext())
    {
      current = values.next();
      if (valueClass.isInstance(current))
        return true;
    }
    return false;
  }

  public Object get() { return current; }

  private final Iterator<Object> values;
  private Object current;
}
