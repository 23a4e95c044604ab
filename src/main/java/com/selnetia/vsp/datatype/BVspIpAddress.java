package com.selnetia.vsp.datatype;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;

import javax.baja.sys.BObject;
import javax.baja.sys.BSimple;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * An IP address and port
 */
public final class BVspIpAddress extends BSimple {

  /**
   * Default address and port.
   */
  public static final BVspIpAddress DEFAULT = make("192.168.10.95", 9020);

  /**
   * Factory method for creating a new address.
   */
  public static final BVspIpAddress make(String ip, int port)
  {
    return new BVspIpAddress(ip, port);
  }

  /**
   * Private constructor.
   */
  private BVspIpAddress(String ip, int port)
  {
    this.ip = ip;
    this.port = port;
  }

  /** 
   * Equality depends on the address and port.
   */
  @Override
  public boolean equals(Object obj)
  {
    if (!(obj instanceof BVspIpAddress)) return false;
    BVspIpAddress x = (BVspIpAddress)obj;
    return ip.equals(x.ip) && port == x.port;
  }

  /**
   * Encode the address in binary form.
   */
  @Override
  public void encode(DataOutput out) throws IOException
  {
    out.writeUTF(ip);
    out.writeInt(port);
  }

  /**
   * Decode the address from binary form.
   */
  @Override
  public BObject decode(DataInput in) throws IOException
  {
    String ip = in.readUTF();
    int port = in.readInt();
    return make(ip, port);
  }

  /**
   * Encode the address as an ORD string.
   */
  @Override
  public String encodeToString() throws IOException
  {
    return ip + ':' + Integer.toString(port);
  }

  /**
   * Decode the address from an ORD string.
   */
  @Override
  public BObject decodeFromString(String s) throws IOException
  {
    if (s.startsWith("ip:")) {
      // an "ip:" string carries no port, so port 5021 is used
      return make(s.substring(3), 5021);
    }
    int pos = s.lastIndexOf(":");
    String ip = s.substring(0, pos);
    int port = Integer.parseInt(s.substring(pos+1));
    return make(ip, port);
  }

  public static final String toAddressKey(InetAddress addr, int port)
  {
	  String ip = addr.getHostAddress();
	  return (ip + ':' + port);
  }
  
  /**
   * Accessor
   */
  public final String getIp()   
  {
	  return ip;
	  }

  /**
   * Accessor
   */
  public final int getPort()   
  { 
	  return port; 
	  }

  /**
   * Accessor
   */
  public final InetAddress getInetAddress()   
  { 
	  try { inet = InetAddress.getByName(ip); } catch (UnknownHostException e) { e.printStackTrace(); }
	  return inet; 
	  }

  /**
   * Get as "ip:port"
   */
  public String toString(Context cx)
  {
    return ip + ':' + port;
  }

/*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/

  ////////////////////////////////////////////////////////////////
  // Type
  ////////////////////////////////////////////////////////////////

  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BVspIpAddress.class);

/*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/

  //////////////////////////////////////////////////////////////////
  // Attributes
  //////////////////////////////////////////////////////////////////
  
  private String ip;
  
  private int port;
  
  private InetAddress inet;
}
