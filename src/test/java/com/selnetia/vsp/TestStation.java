/*
 * Wraps a booted station for tests. The constructor hooks a handler onto the "VspService" logger
 * to collect each message, boots the given container, and opens a client UDP socket on a free
 * loopback port with a 3 s receive timeout. send and receive exchange ISO-8859-1 text datagrams
 * with the service's current UDP port, clientKey names the connection the service makes for that
 * socket, and await polls a condition. close releases the socket, shuts the station down and
 * unhooks the handler.
 */
package com.selnetia.vsp;

import static org.junit.Assert.fail;

import com.selnetia.vsp.serial.BVspSerialPort;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import javax.baja.naming.SlotPath;
import javax.baja.sys.Sys;
import javax.baja.util.BServiceContainer;

/**
 * A station booted as the example boots it, the service's log lines, and a UDP client on
 * 127.0.0.1.
 */
public class TestStation
  implements AutoCloseable
{
  public TestStation(BServiceContainer services) throws Exception
  {
    this.services = services;
    // FINE lets the service's fine-level lines reach the handler for logged().
    logger.setLevel(Level.FINE);
    logger.addHandler(handler);
    Sys.boot(services);
    client = new DatagramSocket(0, InetAddress.getLoopbackAddress());
    client.setSoTimeout(3000);
  }

  public BVspService vsp() { return (BVspService)services.get("VspService"); }

  /**
   * Opens the example's serial tunnel from the client, once its port is open.
   */
  public BVspSerialPort openSerialPort() throws Exception
  {
    BVspSerialPort port = (BVspSerialPort)vsp().get("SerialPort");
    send("/VspOpen/VSerial");
    await(() -> port.isCommActive());
    return port;
  }

  public void send(String text) throws Exception
  {
    byte[] bytes = text.getBytes(StandardCharsets.ISO_8859_1);
    client.send(new DatagramPacket(bytes, bytes.length, InetAddress.getLoopbackAddress(), vsp().getUdpPort()));
  }

  public String receive() throws Exception
  {
    // A datagram longer than 512 bytes is cut to its first 512.
    DatagramPacket packet = new DatagramPacket(new byte[512], 512);
    client.receive(packet);
    return new String(packet.getData(), 0, packet.getLength(), StandardCharsets.ISO_8859_1);
  }

  /**
   * The name of the client's connection under the service.
   */
  public String clientKey() { return SlotPath.escape("127.0.0.1:" + client.getLocalPort()); }

  public boolean logged(String line) { return log.contains(line); }

  public static void await(BooleanSupplier condition)
  {
    // Polls every 5 ms for up to 3 s; a condition that throws ends the wait with that exception.
    for (long end = System.currentTimeMillis() + 3000; !condition.getAsBoolean(); )
    {
      if (System.currentTimeMillis() > end)
        fail("timed out");
      LockSupport.parkNanos(5000000);
    }
  }

  public void close()
  {
    client.close();
    Sys.shutdown(services);
    logger.removeHandler(handler);
  }

  public final BServiceContainer services;
  private final DatagramSocket client;
  /**
   * Synchronized because records may be published from threads other than the test's.
   */
  private final List<String> log = Collections.synchronizedList(new ArrayList<String>());
  private final Logger logger = Logger.getLogger("VspService");
  private final Handler handler = new Handler()
  {
    public void publish(LogRecord record) { log.add(record.getMessage()); }
    public void flush() {}
    public void close() {}
  };
}
