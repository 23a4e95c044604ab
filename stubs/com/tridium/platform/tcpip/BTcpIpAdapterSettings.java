/*
 * Stand-in of the station framework's API, which no registry serves: only what this module calls.
 */
package com.tridium.platform.tcpip;

import javax.baja.sys.BComponent;

/**
 * One network adapter's settings.
 */
public class BTcpIpAdapterSettings
  extends BComponent
{
  public BTcpIpAdapterSettings(String adapterId, String description, String ipAddress, boolean enabled)
  {
    this.adapterId = adapterId;
    this.description = description;
    this.ipAddress = ipAddress;
    this.enabled = enabled;
  }

  public String getAdapterId() { return adapterId; }

  public String getDescription() { return description; }

  /**
   * The first IPv4 address, or "" if it has none.
   */
  public String getIpAddress() { return ipAddress; }

  public boolean getIsAdapterEnabled() { return enabled; }

  private final String adapterId;
  private final String description;
  private final String ipAddress;
  private final boolean enabled;
}
