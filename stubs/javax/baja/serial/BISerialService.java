/*
 * Stand-in of the station framework's API, which no registry serves: only what this module calls.
 */
package javax.baja.serial;

import java.io.IOException;

import javax.baja.sys.BInterface;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * The station's serial service, which opens its serial ports.
 */
public interface BISerialService
  extends BInterface
{
  public static final Type TYPE = Sys.loadType(BISerialService.class);

  /**
   * The shortest receive timeout, in milliseconds, that the ports support.
   */
  public int getMinTimeout();

  public BISerialPort openPort(String portName, String ownerName) throws IOException;
}
