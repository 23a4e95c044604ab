/*
 * Stand-in of the station framework's API, which no registry serves: only what this module calls.
 */
package javax.baja.nre.util;

import java.util.ArrayList;
import java.util.List;

/**
 * A list that gives its items back as an array of their class.
 */
public final class Array<T>
{
  public Array(Class<T> itemClass) { this.itemClass = itemClass; }

  public void add(T item) { items.add(item); }

  public int size() { return items.size(); }

  public T get(int index) { return items.get(index); }

  /**
   * An array of exactly the items.
   */
  @SuppressWarnings("unchecked")
  public T[] trim() { return items.toArray((T[])java.lang.reflect.Array.newInstance(itemClass, items.size())); }

  private final Class<T> itemClass;
  private final List<T> items = new ArrayList<T>();
}
