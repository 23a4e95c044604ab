/*
 * Stand-in of the station framework's API, which no registry serves: only what this module calls.
 */
package javax.baja.sys;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Named values that describe a property, such as its minimum and maximum.
 */
public final class BFacets
  extends BValue
{
  public static final String MIN = "min";
  public static final String MAX = "max";
  public static final String SHOW_MILLISECONDS = "showMilliseconds";

  /**
   * Makes the facets from keys and values in turn.
   */
  public static BFacets make(Object... keysAndValues)
  {
    BFacets facets = new BFacets();
    for (int i = 0; i + 1 < keysAndValues.length; i += 2)
      facets.values.put((String)keysAndValues[i], keysAndValues[i + 1]);
    return facets;
  }

  public String toString(Context cx) { return values.toString(); }

  private final Map<String, Object> values = new LinkedHashMap<String, Object>();
}
