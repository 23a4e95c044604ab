/*
 * Stand-in of the station framework's API, which no registry serves: only what this module calls.
 */
package javax.baja.sys;

public final class BDynamicEnum
  extends BEnum
{
  public static BDynamicEnum make(int ordinal, BEnumRange range) { return new BDynamicEnum(ordinal, range); }

  private BDynamicEnum(int ordinal, BEnumRange range)
  {
    this.ordinal = ordinal;
    this.range = range;
  }

  public int getOrdinal() { return ordinal; }

  public String getTag() { return range.getTag(ordinal); }

  public BEnumRange getRange() { return range; }

  private final int ordinal;
  private final BEnumRange range;
}
