/*
 * Abstract base for tunnel components that attach to BVspService by their tunnel id and hold one
 * client connection at a time. On start it makes sure a service exists, it subscribes once the
 * station has started, and it unsubscribes on stop. connect and disconnect wrap the subclass
 * hooks. When the subclass supports client timeouts, a periodic timeOut action removes the
 * connection once its deadline passes with no data.
 */
package com.selnetia.vsp.client;

import com.selnetia.vsp.BVspService;

import java.util.logging.Logger;

import javax.baja.nre.annotations.NiagaraAction;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.Action;
import javax.baja.sys.BComponent;
import javax.baja.sys.BIcon;
import javax.baja.sys.BRelTime;
import javax.baja.sys.Clock;
import javax.baja.sys.Flags;
import javax.baja.sys.ServiceNotFoundException;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.user.BUserService;

@NiagaraType
@NiagaraAction(
  name = "timeOut",
  flags = Flags.HIDDEN
)
public abstract class BVspTunnel
  extends BComponent
  implements BIVspInterface
{

  
  public void timeOut() { invoke(timeOut, null, null); }
  public static final Action timeOut = newAction(Flags.HIDDEN, null);

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BVspTunnel.class);

  @Override
  public void started()
    throws Exception
  {
    super.started();
    try
    {
        // Sys.getService throws when no BVspService exists, and the catch then adds one named
        // VspService beside the user service.
        Sys.getService(BVspService.TYPE);
    }
    catch(ServiceNotFoundException e)
    {
        // no Vsp service yet: add one next to the user service
        BComponent userService = Sys.getService(BUserService.TYPE);
        ((BComponent) userService.getParent()).add("VspService", new BVspService());
    }
  }

  @Override
  public void stopped()
    throws Exception
  {
    super.stopped();
    if (ticket != null)
    {
      ticket.cancel();
      ticket = null;
    }
    getService().unsubscribe(this);
  }

  @Override
  public void stationStarted()
    throws Exception
  {
    super.stationStarted();
    if (getService() != null)
    {
      getService().subscribe(this);
    }
  }
  
  public BVspService getService()
  {
    if (service == null)
    {
        service = (BVspService) Sys.getService(BVspService.TYPE);
    }
    return service;
  }
  
  public Logger getLogger() { return getService().getLogger(); }

  public final void connect(BVspConnection connection)
  {
    if (connection != null)
    {
        this.connection = connection;
        // The deadline is set before the subclass hook runs. Any earlier ticket is cancelled, so
        // only one periodic timer runs, firing every 5 ms.
        setUpdateTicks(connection.getService().getClientTimeout());
        
        startConnection(this.connection);

        if (isSupportClientTimeout())
        {
            if (ticket != null)
            {
                ticket.cancel();
            }
            ticket = Clock.schedulePeriodically(this, BRelTime.make(5), timeOut, null);
        }
    }
  }

  public final void disconnect()
  {
    stopConnection();
    if (ticket != null)
    {
        // The ticket is cancelled but not cleared, so stopped cancels it again. Clearing the
        // connection makes doTimeOut a no-op.
        ticket.cancel();
    }
    this.connection = null;
  }
  
  protected abstract void startConnection(BVspConnection connection);
  
  protected abstract void stopConnection();
  
  public void timeOutTerminated()
  {
    // Only the subclass connection is stopped; the connection reference and the timer remain.
    stopConnection();
  }
  
  public void doTimeOut()
  {
    // Removal needs an active connection. For example, with a one-minute client timeout and no
    // data for over two minutes, Clock.ticks() passes updateTicks and the comm handler drops the
    // client.
    if (connection != null && connection.isActive() && (Clock.ticks() > getUpdateTicks()))
    {
      connection.removeConnection();
    }
  }
  
  public final long getUpdateTicks() { return updateTicks; }
  public void setUpdateTicks(BRelTime clientTimeout) 
  { 
    // deadline: client timeout plus one extra minute
    updateTicks = Clock.ticks() + (clientTimeout.getMillis() + (60 * 1000)); 
  }
  
  @Override
  public BIcon getIcon() { return icon; }
  
  ///////////////////////////////////////////////////////////////
  // Attributes
  ///////////////////////////////////////////////////////////////

  private BVspService service = null;
  private BVspConnection connection = null;
  private long updateTicks = 0;
  private Clock.Ticket ticket = null;
  private static final BIcon icon = BIcon.std("serialPort.png");
}
