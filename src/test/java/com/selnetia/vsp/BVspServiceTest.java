/*
 * Tests the VSP service inside a booted station: which network adapters its enum properties list
 * and select, where its UDP listener binds, how "/VspOpen/<id>" and "/VspClose/<id>" datagrams
 * from a loopback client create and remove connection children and start or stop the matching
 * tunnel, and how edits to adapter, port and enabled, or a shutdown and reboot, rebind or stop the
 * listener. Each test boots through TestStation and shuts the station down when it closes.
 */
package com.selnetia.vsp;

import static com.selnetia.vsp.TestStation.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.selnetia.vsp.client.BVspConnection;
import com.selnetia.vsp.serial.BVspSerialPort;

import java.net.DatagramSocket;
import java.net.Inet4Address;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.baja.naming.SlotPath;
import javax.baja.status.BStatus;
import javax.baja.sys.BDynamicEnum;
import javax.baja.sys.BEnumRange;
import javax.baja.sys.Sys;
import javax.baja.util.BServiceContainer;

import org.junit.Test;

import station.ExampleStation;

public class BVspServiceTest
{
  @Test
  public void startListsAdaptersAndBindsToTheSelectedOne() throws Exception
  {
    // The test expects the service to list only interfaces that are up and carry an IPv4 address,
    // in the order the JVM enumerates them, with each name escaped as a slot name.
    List<String> adapters = new ArrayList<String>();
    for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces()))
      if (ni.isUp() && Collections.list(ni.getInetAddresses()).stream().anyMatch(a -> a instanceof Inet4Address))
        adapters.add(SlotPath.escape(ni.getName()));
    try (TestStation station = new TestStation(ExampleStation.make()))
    {
      BVspService vsp = station.vsp();
      BEnumRange ids = vsp.getLocalAdapterId().getRange();
      // Ordinal -1 is the "none" entry, so ordinals 0 and up line up with positions in the
      // adapters list.
      assertEquals("none", ids.getTag(-1));
      for (int i = 0; i < adapters.size(); i++)
        assertEquals(adapters.get(i), ids.getTag(i));
      // Expects a loopback interface named "lo" among the listed adapters.
      int lo = adapters.indexOf("lo");
      assertEquals("lo", vsp.getLocalAdapter().getRange().getTag(lo));
      assertEquals("$3127$2e0$2e0$2e1", vsp.getLocalIpAddress().getRange().getTag(lo));

      // With exactly one listed adapter the service is expected to select it and bind to loopback;
      // with more it selects "none" and binds to an address that is not loopback.
      boolean one = adapters.size() == 1;
      assertEquals(one ? 0 : -1, vsp.getLocalAdapter().getOrdinal());
      assertTrue(station.logged("Selected Adapter -> " + (one ? "lo" : "none")));
      DatagramSocket socket = vsp.getComm().getSocket().getSocket();
      assertEquals(one, socket.getLocalAddress().isLoopbackAddress());
      assertEquals(9020, socket.getLocalPort());
      assertEquals(100, socket.getSoTimeout());
    }
  }

  @Test
  public void startFindsTheSavedAdapterByIdAndStaysDownOnABusyPort() throws Exception
  {
    BServiceContainer services = ExampleStation.make();
    BVspService vsp = (BVspService)services.get("VspService");
    // saved while two more adapters were listed before it
    vsp.setLocalAdapterId(BDynamicEnum.make(2, BEnumRange.make(new int[] { -1, 2 }, new String[] { "none", "lo" })));
    try (TestStation station = new TestStation(services))
    {
      assertEquals("lo", vsp.getLocalAdapter().getTag());
      assertEquals("127.0.0.1", vsp.getComm().getSocket().getSocket().getLocalAddress().getHostAddress());
    }
    // Holding UDP port 9020 first makes the service's bind fail; the station must still boot, with
    // its comm not started.
    try (DatagramSocket busy = new DatagramSocket(9020); TestStation station = new TestStation(ExampleStation.make()))
    {
      assertFalse(station.vsp().getComm().isCommStarted());
    }
  }

  @Test
  public void openConnectsTheTunnelOfItsId() throws Exception
  {
    try (TestStation station = new TestStation(ExampleStation.make()))
    {
      BVspService vsp = station.vsp();
      BVspSerialPort port = (BVspSerialPort)vsp.get("SerialPort");
      // An id that no tunnel subscribes to still creates a client connection, but an inactive one
      // that leaves the serial port closed.
      station.send("/VspOpen/Nobody");
      // The service handles datagrams apart from send, so each effect is polled with await.
      await(() -> vsp.get(station.clientKey()) != null);
      assertFalse(((BVspConnection)vsp.get(station.clientKey())).isActive());
      station.send("/VspClose/Nobody");
      await(() -> vsp.get(station.clientKey()) == null);
      assertFalse(port.isCommActive());

      station.send("/VspOpen/VSerial");
      await(() -> port.isCommActive());
      BVspConnection connection = (BVspConnection)vsp.get(station.clientKey());
      assertEquals("VSerial", connection.getTunnelId());
      // Connection children are named by the escaped "ip:port" of the client, the same key that
      // TestStation.clientKey builds.
      assertEquals(station.clientKey(), SlotPath.escape(connection.getAddress().toString()));
      assertTrue(connection.isActive());

      // A second open from the same client is logged and ignored, and the existing connection
      // object stays in place.
      station.send("/VspOpen/VSerial");
      await(() -> station.logged("session already opened -> /VspOpen/VSerial"));
      assertEquals(connection, vsp.get(station.clientKey()));
    }
  }

  @Test
  public void closeDisconnectsTheTunnelAndRemovesTheClient() throws Exception
  {
    try (TestStation station = new TestStation(ExampleStation.make()))
    {
      BVspService vsp = station.vsp();
      BVspSerialPort port = station.openSerialPort();
      station.send("/VspClose/VSerial");
      await(() -> vsp.get(station.clientKey()) == null);
      assertEquals(BStatus.down, port.getStatus());
      assertFalse(port.isCommActive());
      // Closing the tunnel drops the port to down, closes it and removes the client child.
      assertTrue(station.logged("Remove client -> " + station.clientKey()));
    }
  }

  @Test
  public void editsWhileRunningRebindOrStopTheListener() throws Exception
  {
    BServiceContainer services = ExampleStation.make();
    try (TestStation station = new TestStation(services))
    {
      BVspService vsp = station.vsp();
      // The range is searched by tag because the ordinal of "lo" depends on the host's interfaces.
      int lo = ordinalOf(vsp.getLocalAdapterId().getRange(), "lo");
      // Setting only the adapter is expected to move the id and IP address enums to the same
      // ordinal and rebind the socket to 127.0.0.1.
      vsp.setLocalAdapter(BDynamicEnum.make(lo, vsp.getLocalAdapter().getRange()));
      assertEquals(lo, vsp.getLocalAdapterId().getOrdinal());
      assertEquals(lo, vsp.getLocalIpAddress().getOrdinal());
      assertEquals("127.0.0.1", vsp.getComm().getSocket().getSocket().getLocalAddress().getHostAddress());

      // The new port takes effect at once; openSerialPort still works because send reads the
      // current UDP port.
      vsp.setUdpPort(9021);
      assertEquals(9021, vsp.getComm().getSocket().getSocket().getLocalPort());
      station.openSerialPort();

      // Disabling stops the comm and drops its socket; enabling starts it again.
      vsp.setEnabled(false);
      assertFalse(vsp.getComm().isCommStarted());
      assertNull(vsp.getComm().getSocket());
      vsp.setEnabled(true);
      assertTrue(vsp.getComm().isCommStarted());

      // Shuts down and reboots the same container; TestStation shuts it down once more when it
      // closes.
      Sys.shutdown(services);
      assertFalse(vsp.getComm().isCommStarted());
      // booted again, the saved adapter is kept
      Sys.boot(services);
      assertEquals(lo, vsp.getLocalAdapter().getOrdinal());
      assertEquals("127.0.0.1", vsp.getComm().getSocket().getSocket().getLocalAddress().getHostAddress());
    }
  }

  /**
   * Scans ordinals 0 through 63 for the tag and fails the test if none matches, so the "none"
   * entry at -1 is never returned.
   */
  static int ordinalOf(BEnumRange range, String tag)
  {
    for (int i = 0; i < 64; i++)
      if (range.getTag(i).equals(tag))
        return i;
    throw new AssertionError("no " + tag);
  }
}
