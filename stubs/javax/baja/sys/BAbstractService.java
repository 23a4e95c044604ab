/*
 * Stand-in of the station framework's API, which no registry serves: only what this module calls.
 */
package javax.baja.sys;

import javax.baja.status.BStatus;

/**
 * A service component with a status that follows its enabled property.
 */
public abstract class BAbstractService
  extends BComponent
  implements BIService
{
  public static final Property status = newProperty(Flags.READONLY, BStatus.ok, null);
  public static final Property enabled = newProperty(0, true, null);
  public static final Property faultCause = newProperty(Flags.READONLY, "", null);

  public BStatus getStatus() { return (BStatus)get(status); }
  public void setStatus(BStatus v) { set(status, v, null); }

  public boolean getEnabled() { return getBoolean(enabled); }
  public void setEnabled(boolean v) { setBoolean(enabled, v, null); }

  public Type[] getServiceTypes() { return new Type[] { getType() }; }

  public void serviceStarted() throws Exception {}

  public void serviceStopped() throws Exception {}

  public boolean isDisabled() { return getStatus().isDisabled(); }

  public boolean isFault() { return getStatus().isFault(); }

  /**
   * A service in fault can't run until the fault is mended.
   */
  public boolean isFatalFault() { return isFault(); }

  public void changed(Property property, Context context)
  {
    if (property == enabled)
      setStatus(getEnabled() ? BStatus.ok : BStatus.disabled);
  }
}
