/*
 * Stand-in of the station framework's API, which no registry serves: only what this module calls.
 */
package javax.baja.status;

import javax.baja.sys.BValue;
import javax.baja.sys.Context;

public final class BStatus
  extends BValue
{
  public static final BStatus ok = new BStatus("ok");
  public static final BStatus down = new BStatus("down");
  public static final BStatus fault = new BStatus("fault");
  public static final BStatus disabled = new BStatus("disabled");

  private BStatus(String tag) { this.tag = tag; }

  public boolean isDisabled() { return this == disabled; }

  public boolean isFault() { return this == fault; }

  public String toString(Context cx) { return tag; }

  private final String tag;
}
