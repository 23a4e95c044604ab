/*
 * Stand-in of the station framework's API, which no registry serves: only what this module calls.
 */
package javax.baja.serial;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayDeque;

import javax.baja.sys.BAbstractService;
import javax.baja.sys.Clock;
import javax.baja.sys.Type;

/**
 * The station's serial service. A serial port is a device, which this machine lacks, so each port
 * that it opens is a loopback device: bytes written to it are read back from it.
 */
public class BLoopbackSerialService
  extends BAbstractService
  implements BISerialService
{
  public Type[] getServiceTypes() { return new Type[] { BISerialService.TYPE }; }

  public int getMinTimeout() { return 10; }

  public BISerialPort openPort(String portName, String ownerName) throws IOException
  {
    if (portName.equals("none"))
      throw new IOException("No serial port named none");
    return new LoopbackPort();
  }

  static final class LoopbackPort
    implements BISerialPort
  {
    public void enableReceiveTimeout(int millis) { receiveTimeout = millis; }

    public void disableReceiveTimeout() { receiveTimeout = 0; }

    public void close()
    {
      synchronized (wire)
      {
        closed = true;
        wire.notifyAll();
      }
    }

    public OutputStream getOutputStream() { return output; }

    public InputStream getInputStream() { return input; }

    private final ArrayDeque<Byte> wire = new ArrayDeque<Byte>();
    // 0: a read waits until bytes come or the port is closed
    private volatile int receiveTimeout;
    private boolean closed;

    private final OutputStream output = new OutputStream()
    {
      public void write(int b) throws IOException { write(new byte[] { (byte)b }, 0, 1); }

      public void write(byte[] b, int off, int len) throws IOException
      {
        synchronized (wire)
        {
          if (closed)
            throw new IOException("Port closed");
          for (int i = off; i < off + len; i++)
            wire.add(b[i]);
          wire.notifyAll();
        }
      }
    };

    /**
     * A read returns 0 when the receive timeout passes or the thread is interrupted, and -1 once
     * the port is closed.
     */
    private final InputStream input = new InputStream()
    {
      public int read() throws IOException
      {
        byte[] b = new byte[1];
        return read(b, 0, 1) == 1 ? b[0] & 0xff : -1;
      }

      public int read(byte[] b, int off, int len)
      {
        synchronized (wire)
        {
          long timeout = receiveTimeout;
          long end = Clock.ticks() + timeout;
          while (wire.isEmpty() && !closed)
          {
            long left = end - Clock.ticks();
            if (timeout > 0 && left <= 0)
              return 0;
            try
            {
              wire.wait(timeout > 0 ? left : 0);
            }
            catch (InterruptedException e)
            {
              return 0;
            }
          }
          if (closed)
            return -1;
          int n = 0;
          while (n < len && !wire.isEmpty())
            b[off + n++] = wire.poll();
          return n;
        }
      }
    };
  }
}
