/*
 * Stand-in of the station framework's API, which no registry serves: only what this module calls.
 */
package javax.baja.sys;

/**
 * The ordinals of an enum and their tags.
 */
public final class BEnumRange
  extends BValue
{
  public static BEnumRange make(int[] ordinals, String[] tags) { return new BEnumRange(ordinals, tags); }

  private BEnumRange(int[] ordinals, String[] tags)
  {
    this.ordinals = ordinals.clone();
    this.tags = tags.clone();
  }

  /**
   * The tag of the ordinal; an ordinal that the range lacks is its own tag.
   */
  public String getTag(int ordinal)
  {
    for (int i = 0; i < ordinals.length; i++)
      if (ordinals[i] == ordinal)
        return tags[i];
    return String.valueOf(ordinal);
  }

  private final int[] ordinals;
  private final String[] tags;
}
