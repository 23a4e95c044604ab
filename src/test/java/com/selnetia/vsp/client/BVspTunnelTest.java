/*
 * Tests tunnels added from outside the VSP service, using a minimal Tunnel subclass with a fixed
 * id, a switch for client timeout and a flag set when its timeout termination runs. One test boots
 * a station with no VspService and two tunnels that share an id. The other adds a timed tunnel
 * under the example's service and moves a client's deadline with datagrams until it expires.
 */
package com.selnetia.vsp.client;

import static com.selnetia.vsp.TestStation.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.selnetia.vsp.BVspService;
import com.selnetia.vsp.TestStation;
import com.tridium.platform.tcpip.BTcpIpPlatformService;

import javax.baja.serial.BLoopbackSerialService;
import javax.baja.sys.BRelTime;
import javax.baja.sys.Clock;
import javax.baja.user.BUserService;
import javax.baja.util.BServiceContainer;

import org.junit.Test;

import station.ExampleStation;

public class BVspTunnelTest
{
  /**
   * A tunnel of another module, which hands it in.
   */
  static class Tunnel
    extends BVspTunnel
  {
    Tunnel(String tunnelId, boolean clientTimeout)
    {
      this.tunnelId = tunnelId;
      this.clientTimeout = clientTimeout;
    }

    public String getTunnelId() { return tunnelId; }
    public boolean isSupportClientTimeout() { return clientTimeout; }
    protected void startConnection(BVspConnection connection) {}
    protected void stopConnection() {}
    public void receivedClientData(byte[] buffer, int bufferSz) {}

    /**
     * Keeps the base termination and then sets the volatile flag, so the test thread can await it.
     */
    public void timeOutTerminated()
    {
      super.timeOutTerminated();
      terminated = true;
    }

    final String tunnelId;
    final boolean clientTimeout;
    volatile boolean terminated;
  }

  @Test
  public void tunnelsSubscribeByIdAndAddAMissingService() throws Exception
  {
    // No VspService is added; the test expects booting to create one directly under this
    // container.
    BServiceContainer services = new BServiceContainer();
    services.add("UserService", new BUserService());
    services.add("TcpIpPlatformService", new BTcpIpPlatformService());
    services.add("SerialService", new BLoopbackSerialService());
    Tunnel first = new Tunnel("T", false);
    services.add("First", first);
    services.add("Second", new Tunnel("T", false));
    BVspService vsp;
    try (TestStation station = new TestStation(services))
    {
      vsp = station.vsp();
      assertSame(services, vsp.getParent());
      // Of the two tunnels with id "T", only the first one added is subscribed.
      assertSame(first, vsp.getConnectorList().get("T"));
      assertEquals(1, vsp.getConnectorList().size());
    }
    // Once close has shut the station down, the service's connector list is expected to be empty.
    assertTrue(vsp.getConnectorList().isEmpty());
  }

  @Test
  public void idleClientIsRemovedAndEachDatagramMovesTheDeadline() throws Exception
  {
    BServiceContainer services = ExampleStation.make();
    BVspService vsp = (BVspService)services.get("VspService");
    Tunnel tunnel = new Tunnel("Timed", true);
    vsp.add("Timed", tunnel);
    try (TestStation station = new TestStation(services))
    {
      station.send("/VspOpen/Timed");
      // Nonzero update ticks show that the open has been handled.
      await(() -> tunnel.getUpdateTicks() > 0);
      long deadline = tunnel.getUpdateTicks();
      // Clock.ticks counts milliseconds, as the loopback port's timeout shows, so the first
      // deadline must lie more than 110 s ahead.
      assertTrue(deadline > Clock.ticks() + 110000);
      // The sleep lets ticks advance, so the next datagram's deadline is strictly later.
      Thread.sleep(20);
      station.send("more");
      await(() -> tunnel.getUpdateTicks() > deadline);

      // A negative timeout puts the next deadline in the past, so the following datagram leads to
      // termination and removal of the client.
      vsp.setClientTimeout(BRelTime.make(-60000));
      station.send("more");
      await(() -> tunnel.terminated);
      await(() -> vsp.get(station.clientKey()) == null);
    }
  }
}
