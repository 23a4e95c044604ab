/*
 * Stand-in of the station framework's API, which no registry serves: only what this module calls.
 */
package com.tridium.platform.tcpip;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

import javax.baja.naming.SlotPath;
import javax.baja.sys.BAbstractService;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * The platform's TCP/IP settings; its adapters are this machine's network interfaces.
 */
public class BTcpIpPlatformService
  extends BAbstractService
{
  public static final Type TYPE = Sys.loadType(BTcpIpPlatformService.class);

  /**
   * Reads the network interfaces into the settings.
   */
  public void lease()
  {
    BTcpIpHostSettings read = new BTcpIpHostSettings();
    try
    {
      for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces()))
      {
        String ip = "";
        for (InetAddress address : Collections.list(ni.getInetAddresses()))
          if (ip.isEmpty() && address instanceof Inet4Address)
            ip = address.getHostAddress();
        read.getAdapters().add(SlotPath.escape(ni.getName()),
          new BTcpIpAdapterSettings(ni.getName(), ni.getDisplayName(), ip, ni.isUp()));
      }
    }
    catch (SocketException e)
    {
      throw new IllegalStateException("Cannot list the network interfaces", e);
    }
    settings = read;
  }

  public BTcpIpHostSettings getSettings() { return settings; }

  private volatile BTcpIpHostSettings settings;
}
