/*
 * Stand-in of the station framework's API, which no registry serves: only what this module calls.
 */
package com.tridium.platform.tcpip;

import javax.baja.sys.BComponent;

public class BTcpIpHostSettings
  extends BComponent
{
  /**
   * A component whose children are the adapters' settings.
   */
  public BComponent getAdapters() { return adapters; }

  private final BComponent adapters = new BComponent();
}
