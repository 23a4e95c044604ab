/*
 * Bridges one VSP client connection to a serial port. serviceStarted builds the VspSerialComm
 * handler and makes this component the serial helper's parent, but opens nothing. startConnection
 * stores the connection and starts the handler; stopConnection stops it and forgets the
 * connection. Bytes from the client go from receivedClientData to comm.send, and sendToClient
 * passes bytes to the stored connection. The status property records the outcome (ok, down,
 * disabled or fault), and startComm and restartSerialNetwork do nothing while that status reads
 * disabled.
 */
package com.selnetia.vsp.serial;

import com.selnetia.vsp.BVspService;
import com.selnetia.vsp.client.BVspConnection;
import com.selnetia.vsp.client.BVspTunnel;
import com.selnetia.vsp.serial.comm.VspSerialComm;

import java.util.logging.Level;

import javax.baja.nre.annotations.NiagaraProperties;
import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.serial.BISerialHelperParent;
import javax.baja.serial.BSerialHelper;
import javax.baja.status.BIStatus;
import javax.baja.status.BStatus;
import javax.baja.sys.BComponent;
import javax.baja.sys.BIService;
import javax.baja.sys.BIcon;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * VSP Serial Port
 */
@NiagaraType
@NiagaraProperties  (
    {
    @NiagaraProperty( name = "status", type = "BStatus", defaultValue = "BStatus.ok", flags = 3 ),
    @NiagaraProperty( name = "faultCause", type = "String", defaultValue = "", flags = 3 ),
    @NiagaraProperty( name = "enabled", type = "boolean", defaultValue = "true" ),
    @NiagaraProperty( name = "serialPortConfig", type = "BSerialHelper", defaultValue = "new BSerialHelper()" ),
    @NiagaraProperty( name = "tunnelId", type = "String", defaultValue = "VSerial" )
    }
)
public class BVspSerialPort extends BVspTunnel implements BIService, BIStatus, BISerialHelperParent {

  /*---------------------------------------------------------------*/
  /*+ ------------ BEGIN BAJA AUTO GENERATED CODE -------------- +*/

  /*/ +~~ Property: status; begin +~~ /*/
  public static final Property status = newProperty(3, BStatus.ok, null);

  public BStatus getStatus() {
    return (BStatus) get(status);
  }

  public void setStatus(BStatus v) {
    set(status, v, null);
  }
  /*/ +~~ Property: status; end +~~ /*/

  /*/ +~~ Property: faultCause; begin +~~ /*/
  public static final Property faultCause = newProperty(3, "", null);

  public String getFaultCause() {
    return getString(faultCause);
  }

  public void setFaultCause(String v) {
    setString(faultCause, v, null);
  }
  /*/ +~~ Property: faultCause; end +~~ /*/

  /*/ +~~ Property: enabled; begin +~~ /*/
  public static final Property enabled = newProperty(0, true, null);

  public boolean getEnabled() {
    return getBoolean(enabled);
  }

  public void setEnabled(boolean v) {
    setBoolean(enabled, v, null);
  }
  /*/ +~~ Property: enabled; end +~~ /*/

  /*/ +~~ Property: serialPortConfig; begin +~~ /*/
  public static final Property serialPortConfig = newProperty(0, new BSerialHelper(), null);

  public BSerialHelper getSerialPortConfig() {
    return (BSerialHelper) get(serialPortConfig);
  }

  public void setSerialPortConfig(BSerialHelper v) {
    set(serialPortConfig, v, null);
  }
  /*/ +~~ Property: serialPortConfig; end +~~ /*/

  /*/ +~~ Property: tunnelId; begin +~~ /*/
  public static final Property tunnelId = newProperty(0, "VSerial", null);

  @Override
  public String getTunnelId() {
    return getString(tunnelId);
  }

  public void setTunnelId(String v) {
    setString(tunnelId, v, null);
  }
  /*/ +~~ Property: tunnelId; end +~~ /*/

  /*/ +~~ Type: +~~ /*/
  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BVspSerialPort.class);

  /*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/
  /*---------------------------------------------------------------*/

  public Type[] getServiceTypes() {
    // The service is registered under this component's own type only.
    return new Type[] { 
      getType(), 
    }; 
  } 
  
  //////////////////////////////////////////////////////////////////
  // IStatus interface
  //////////////////////////////////////////////////////////////////
    
  /**
   * @return true if the status is disabled
   */
  public final boolean isDisabled() 
  { 
  	return this.getStatus().isDisabled(); 
  }
  
  /**
   * @return true if the status is faulted
   */
  public final boolean isFault()    
  { 
  	return this.getStatus().isFault(); 
  }
  
  /**
   * Set the status to fault with a specified <code>cause</code>.
   */
  public final void configFail(String cause)
  {
    // The cause is written before the status, so faultCause already holds the reason when status
    // turns to fault.
    this.setFaultCause(cause);
    this.setStatus(BStatus.fault);
  }
  
  public void serviceStarted() throws Exception 
  {
    getLogger();
    
	// Only the handler object is created here; the port is opened later, when startConnection
	// calls startComm.
	buildComm();
    
	getSerialPortConfig().setSerialHelperParent(this);
    
  }

  public void serviceStopped() throws Exception 
  {
  	
  }
  
  public void startComm() throws Exception 
  {
	// The check reads the status, not the enabled property; changed() turns enabled=false into a
	// disabled status, which keeps the port closed. A fault status does not block a start.
	if( !isDisabled() && comm != null )
	{
	    if (getLogger().isLoggable(Level.FINE))
	    	getLogger().fine(getName() + " *** Starting Communication Handler ***");
	    comm.started();
	    if (getLogger().isLoggable(Level.FINE))
	    	getLogger().fine(getName() + " *** Started Communication Handler ***");
	}
  }
  
  public void stopComm() throws Exception 
  {
	// A handler that never started, or is already stopped, is left alone, so calling stopComm
	// twice is harmless.
	if( comm != null && comm.isCommStarted() )
	{
	    if (getLogger().isLoggable(Level.FINE))
	    	getLogger().fine(getName() + " *** Stopping Communication Handler ***");      
	    
	    comm.stop();
	    
	    if (getLogger().isLoggable(Level.FINE))
	    	getLogger().fine(getName() + " *** Stopped Communication Handler ***");
	}
  }

  /*
   * (non-Javadoc)
   * @see javax.baja.sys.BComponent#changed(javax.baja.sys.Property,
   *      javax.baja.sys.Context)
   */
  @Override
  public void changed(Property property, Context context) 
  {
    super.changed(property, context);

    // Changes made before the component runs, such as values loaded at startup, do not touch
    // status.
    if (!isRunning()) { return; }

    try 
    {
      if( property == enabled ) 
      {
        if( !getEnabled() ) 
        {
          setStatus(BStatus.disabled);
        }
        else
        {
          // Re-enabling gives down rather than ok; ok is set only by startConnection after
          // startComm returns normally.
          setStatus(BStatus.down);
        }
      }
    } 
    catch (Exception e) 
    {
      getService().getLogger().log(Level.SEVERE, "BVspSerialPort caught exception in changed(): ", e);
    }
  }
  
  public boolean isCommActive()
  {
	  // With no handler, commStart stays true and the result rests on status alone: comm null and
	  // status ok gives true, status fault gives false.
	  boolean commStart = true;
	  if( comm != null )
	  {
		  commStart = comm.isCommStarted();
	  }
	  return (commStart && 
			  !isDisabled() && !isFault());
  }
  
  private void buildComm() 
  {
	comm = new VspSerialComm(this);
    
  }

  public boolean isParentLegal(BComponent parent)
  {
	  return (parent instanceof BVspService);
  }

  private VspSerialComm comm = null;

@Override
public boolean isSupportClientTimeout()
{
	// Connections to this tunnel are never closed for client inactivity.
	return false;
}

@Override
protected void startConnection(BVspConnection connection)
{
	// The connection is stored before the port starts, so sendToClient has a target as soon as
	// data can flow.
	this.connection = connection;
	try
	{
		startComm();
	    setStatus(BStatus.ok);
	} 
    catch (Exception e) 
    { 
    	// A failed start leaves status fault, with the exception text kept in faultCause.
    	configFail("Could not start the serial port: " + e);
    }
}

@Override
protected void stopConnection()
{
	try
	{
		stopComm();
		setStatus(BStatus.down);
	} 
    catch (Exception e) 
    { 
    	e.printStackTrace();
    }
	
	// The connection is cleared even when stopComm throws, so sendToClient drops data from then
	// on.
	connection = null;
}

@Override
public void receivedClientData(byte[] buf, int length)
{
	// Client bytes are dropped when serviceStarted has not yet built the handler.
	if( comm != null )
		comm.send(buf, length);
}

private BVspConnection connection;

public void sendToClient(byte[] buf, int length)
{
	if( connection != null )
		connection.sendToClient(buf, length);
}

public void reopenPort()
{
    try 
    {
        String newPort = getSerialPortConfig().getPortName();
        // The port name "none" means no port is selected: status becomes fault and any running
        // handler is stopped, with no restart.
        if( newPort.equals("none") )
        {
            this.configFail("No port selected for serial communication.");
            stopComm();
        	return;
        }

        restartSerialNetwork();
      } 
      catch (Exception e) 
      {
        getService().getLogger().log(Level.SEVERE, "BVspSerialPort caught exception in reopenPort(): ", e);
      }
}

private void restartSerialNetwork() throws Exception
{
    // A disabled port is not reopened; otherwise the handler is stopped before being started
    // again, so the old port is released before the new one is opened.
    if (!isDisabled())
    {
        if (getService().getLogger().isLoggable(Level.FINE))
        	getService().getLogger().fine(getName() + " *** Restarting serial comm ***");
        
        this.stopComm();
        this.startComm();
    }
}

private static final BIcon icon = BIcon.std("serialPort.png");

@Override
public BIcon getIcon()
{
  return icon;
}

}
