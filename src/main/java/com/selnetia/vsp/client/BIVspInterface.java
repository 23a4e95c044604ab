/*
 * Contract for a tunnel endpoint that registers with BVspService under its tunnel id and receives
 * a connection's lifecycle calls, client data and an inactivity deadline in clock ticks.
 */
package com.selnetia.vsp.client;

import javax.baja.sys.BInterface;
import javax.baja.sys.BRelTime;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public interface BIVspInterface
  extends BInterface
{
  public static final Type TYPE = Sys.loadType(BIVspInterface.class);
    
  public String getTunnelId();
    
  public void connect(BVspConnection conn);
  
  public void disconnect();
  
  public void timeOutTerminated();
  
  public void receivedClientData(byte[] buffer, int bufferSz);

  public boolean isSupportClientTimeout();

  public long getUpdateTicks();

  public void setUpdateTicks(BRelTime timeout);

}
