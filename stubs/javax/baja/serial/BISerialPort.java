/*
 * Stand-in of the station framework's API, which no registry serves: only what this module calls.
 */
package javax.baja.serial;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * An open serial port.
 */
public interface BISerialPort
{
  /**
   * A read then waits at most this long and returns 0 if nothing came.
   */
  public void enableReceiveTimeout(int millis);

  public void disableReceiveTimeout();

  public InputStream getInputStream();

  public OutputStream getOutputStream();

  public void close();
}
