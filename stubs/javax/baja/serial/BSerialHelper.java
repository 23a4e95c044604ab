/*
 * Stand-in of the station framework's API, which no registry serves: only what this module calls.
 */
package javax.baja.serial;

import javax.baja.sys.BComponent;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;

/**
 * A serial port's settings, held by the component that uses the port.
 */
public class BSerialHelper
  extends BComponent
{
  public static final Property portName = newProperty(0, "none", null);

  public String getPortName() { return getString(portName); }
  public void setPortName(String v) { setString(portName, v, null); }

  public void setSerialHelperParent(BISerialHelperParent parent) { this.parent = parent; }

  public void changed(Property property, Context context)
  {
    if (property == portName && parent != null)
      parent.reopenPort();
  }

  /**
   * Opens the port through the station's serial service.
   */
  public BISerialPort open(String ownerName) throws Exception
  {
    return ((BISerialService)Sys.getService(BISerialService.TYPE)).openPort(getPortName(), ownerName);
  }

  private BISerialHelperParent parent;
}
