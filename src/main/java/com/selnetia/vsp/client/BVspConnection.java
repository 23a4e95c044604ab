/*
 * Represents one remote client address as a component that routes the client's traffic to the
 * tunnel registered under its tunnelId in the service's connector table. Lifecycle calls and
 * received packets look the tunnel up on every call, so a tunnel that subscribes later is still
 * found. Replies go out through the comm handler in a reused packet aimed at the client's address
 * and port.
 */
package com.selnetia.vsp.client;

import com.selnetia.vsp.BVspService;
import com.selnetia.vsp.comm.VspComm;
import com.selnetia.vsp.datatype.BVspIpAddress;

import java.net.DatagramPacket;

import javax.baja.naming.SlotPath;
import javax.baja.nre.annotations.NiagaraProperties;
import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BComponent;
import javax.baja.sys.BIcon;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * Represents the connection with a remote client end-point.
 *
 */
@NiagaraType
@NiagaraProperties({
  @NiagaraProperty(
    name = "address",
    type = "BVspIpAddress",
    defaultValue = "BVspIpAddress.DEFAULT",
    flags = Flags.READONLY
  ),
  @NiagaraProperty(
    name = "tunnelId",
    type = "String",
    defaultValue = "",
    flags = Flags.READONLY
  )
})
public class BVspConnection
  extends BComponent
{

  public BVspIpAddress getAddress() { return (BVspIpAddress)get(address); }
  public void setAddress(BVspIpAddress v) { set(address, v, null); }
  public static final Property address = newProperty(Flags.READONLY, BVspIpAddress.DEFAULT, null);

  public String getTunnelId() { return getString(tunnelId); }
  public void setTunnelId(String v) { setString(tunnelId, v, null); }
  public static final Property tunnelId = newProperty(Flags.READONLY, "", null);

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BVspConnection.class);

  /**
   * Constructor
   */
  public BVspConnection() {}
  
  public BVspConnection(VspComm comm, DatagramPacket packet)
  {
    // Copies the sender's address and port from the creating packet so every reply returns to that
    // client. With the no-arg constructor, service and comm stay null.
    this.service = comm.getService();
    this.comm = comm;
    sendPacket.setAddress(packet.getAddress());
    sendPacket.setPort(packet.getPort());
  }
  
  public BVspService getService() { return service; }
  public VspComm getComm() {return comm;}

  public boolean isActive() {return active;}
  public void setActive(boolean active) {this.active = active;}
  
  public void connect()
  {
    // When no tunnel is registered under the id, nothing happens and active keeps its value. The
    // same holds for disconnect and timeOutTerminated.
    BIVspInterface vsp = getService().getConnectorList().get(getTunnelId());
    if (vsp != null)
    {
      active = true;
      vsp.connect(this);      
    }
  }
  
  public void disconnect()
  {
    BIVspInterface vsp = getService().getConnectorList().get(getTunnelId());
    if (vsp != null)
    {
      active = false;
      vsp.disconnect();      
    }
  }
  
  public void timeOutTerminated()
  {
    BIVspInterface vsp = getService().getConnectorList().get(getTunnelId());
    if (vsp != null)
    {
      active = false;
      vsp.timeOutTerminated();      
    }    
  }
  
  public void removeConnection()
  {
    if (getService() != null)
    {
      // The comm handler keys clients by the escaped "ip:port" that names this child. Without a
      // service this is skipped.
      getService().getComm().removeClient(SlotPath.escape(getAddress().toString()));
    }
  }
  
  public void sendToClient(byte[] data, int dataSz)
  {
    // Reuses the single send packet and swaps in the caller's array and length, so the initial
    // 1024-byte buffer isn't kept. dataSz must not exceed data.length, or setLength throws.
    sendPacket.setData(data);
    sendPacket.setLength(dataSz);
    comm.send(sendPacket);    
  }
  
  public void receive(DatagramPacket rcvPacket)
  {
    // Locking the connector table keeps a tunnel from being subscribed or unsubscribed between the
    // lookup and the delivery. Each packet also pushes the tunnel's deadline out again; with a
    // one-minute client timeout, that is two minutes from now.
    synchronized (getService().getConnectorList())
    {
      BIVspInterface vsp = getService().getConnectorList().get(getTunnelId());
      if (vsp != null)
      {
        vsp.setUpdateTicks(getService().getClientTimeout());
        vsp.receivedClientData(rcvPacket.getData(), rcvPacket.getLength());
      }
    }
  }
  
  @Override
  public BIcon getIcon() { return icon; }
  
  ///////////////////////////////////////////////////////////////
  // Attributes
  ///////////////////////////////////////////////////////////////

  private BVspService service;
  private VspComm comm;
  private boolean active = false;
  private DatagramPacket sendPacket = new DatagramPacket(new byte[1024], 1024);
  private static final BIcon icon = BIcon.std("connection.png");  
}
