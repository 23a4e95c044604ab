/*
 * Runs a Vsp communication handler (VspComm) as a station service and keeps a table of tunnel
 * connectors keyed by tunnel id. The handler is built when the service starts but only started
 * after the station has booted and the local Ethernet adapters have been loaded. Later edits to
 * the adapter or UDP port, and changes of status, stop and restart it. Three enum properties
 * describe the chosen adapter, its id and its IP address, and they are kept in step by ordinal.
 * Tunnels subscribe and unsubscribe themselves here, and connections look them up in the shared
 * table to deliver client data.
 */
package com.selnetia.vsp;

import com.selnetia.vsp.client.BIVspInterface;
import com.selnetia.vsp.comm.VspComm;
import com.selnetia.vsp.util.VspUtil;
import com.tridium.platform.tcpip.BTcpIpAdapterSettings;
import com.tridium.platform.tcpip.BTcpIpHostSettings;
import com.tridium.platform.tcpip.BTcpIpPlatformService;

import java.net.InetAddress;
import java.net.SocketException;
import java.util.Hashtable;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.baja.naming.SlotPath;
import javax.baja.nre.annotations.Facet;
import javax.baja.nre.annotations.NiagaraProperties;
import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BAbstractService;
import javax.baja.sys.BBoolean;
import javax.baja.sys.BComponent;
import javax.baja.sys.BDynamicEnum;
import javax.baja.sys.BEnum;
import javax.baja.sys.BEnumRange;
import javax.baja.sys.BFacets;
import javax.baja.sys.BIcon;
import javax.baja.sys.BRelTime;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.SlotCursor;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.util.BServiceContainer;
import javax.baja.util.Lexicon;

/**
 * VspService provides a mechanism to communicate and parse Vsp Messages
 *
 */
@NiagaraType
@NiagaraProperties({
  @NiagaraProperty(
    name = "localAdapter",
    type = "BEnum",
    defaultValue = "BDynamicEnum.make(-1, BEnumRange.make(noneOrdinals, noAdapterArray))",
    flags = 64
  ),
  @NiagaraProperty(
    name = "localAdapterId",
    type = "BEnum",
    defaultValue = "BDynamicEnum.make(-1, BEnumRange.make(noneOrdinals, noAdapterIdArray))",
    flags = 65
  ),
  @NiagaraProperty(
    name = "localIpAddress",
    type = "BEnum",
    defaultValue = "BDynamicEnum.make(-1, BEnumRange.make(noneOrdinals, noAdapterIpArray))",
    flags = 65
  ),
  @NiagaraProperty(
    name = "udpPort",
    type = "int",
    defaultValue = "9020"
  ),
  @NiagaraProperty(
    name = "soTimeout",
    type = "BRelTime",
    defaultValue = "BRelTime.make(100)",
    facets = 
      {
        @Facet("BFacets.make(BFacets.SHOW_MILLISECONDS, BBoolean.TRUE, BFacets.MIN, BRelTime.make(20), BFacets.MAX, BRelTime.make(1000))")
      }
  ),
  @NiagaraProperty(
    name = "clientTimeout",
    type = "BRelTime",
    defaultValue = "BRelTime.make(60000)",
    facets = 
      {
        @Facet("BFacets.make(BFacets.MIN, BRelTime.make(60000), BFacets.MAX, BRelTime.make(60000 * 5))")
      }
  )
})
public class BVspService
  extends BAbstractService
{

  /**
   * Station local network.
   */
  public static Lexicon lex = Lexicon.make("vsp");
  // Lexicon text that serves as the only tag in each placeholder range below.
  public static String NONE             = lex.getText("ip.adapter.none");
  public static String[] noAdapterArray  = { NONE };
  public static String[] noAdapterIdArray = { NONE };
  public static String[] noAdapterIpArray = { NONE };
  // The single ordinal -1 pairs with the one NONE tag, so until adapters are loaded each of the
  // three adapter enums holds one entry at ordinal -1.
  public static int[] noneOrdinals =  { -1 };

  public BEnum getLocalAdapter() { return (BEnum)get(localAdapter); }
  public void setLocalAdapter(BEnum v) { set(localAdapter, v, null); }
  // Selected adapter. changed copies its ordinal into localAdapterId and localIpAddress, so all
  // three ranges must list the adapters in the same order.
  public static final Property localAdapter = newProperty(64, BDynamicEnum.make(-1, BEnumRange.make(noneOrdinals, noAdapterArray)), null);

  public BEnum getLocalAdapterId() { return (BEnum)get(localAdapterId); }
  public void setLocalAdapterId(BEnum v) { set(localAdapterId, v, null); }
  public static final Property localAdapterId = newProperty(65, BDynamicEnum.make(-1, BEnumRange.make(noneOrdinals, noAdapterIdArray)), null);

  public BEnum getLocalIpAddress() { return (BEnum)get(localIpAddress); }
  public void setLocalIpAddress(BEnum v) { set(localIpAddress, v, null); }
  public static final Property localIpAddress = newProperty(65, BDynamicEnum.make(-1, BEnumRange.make(noneOrdinals, noAdapterIpArray)), null);

  public int getUdpPort() { return getInt(udpPort); }
  public void setUdpPort(int v) { setInt(udpPort, v, null); }
  // Editing this port restarts the handler through changed, just as a new adapter selection does.
  public static final Property udpPort = newProperty(0, 9020, null);

  public BRelTime getSoTimeout() { return (BRelTime)get(soTimeout); }
  public void setSoTimeout(BRelTime v) { set(soTimeout, v, null); }
  public static final Property soTimeout = newProperty(0, BRelTime.make(100), BFacets.make(BFacets.SHOW_MILLISECONDS, BBoolean.TRUE, BFacets.MIN, BRelTime.make(20), BFacets.MAX, BRelTime.make(1000)));

  public BRelTime getClientTimeout() { return (BRelTime)get(clientTimeout); }
  public void setClientTimeout(BRelTime v) { set(clientTimeout, v, null); }
  // Limited by facets to one to five minutes. Tunnels add another minute to it for their
  // inactivity deadline, and each received packet renews that deadline.
  public static final Property clientTimeout = newProperty(0, BRelTime.make(60000), BFacets.make(BFacets.MIN, BRelTime.make(60000), BFacets.MAX, BRelTime.make(60000 * 5)));

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BVspService.class);

  @Override
  public Type[] getServiceTypes()
  {
    // The service registers under its own type only, which is the type tunnels use to look it up
    // with Sys.getService.
    return new Type[] { getType() };
  }

  /**
   * Overrides the default parent to be a service container
   */
  public boolean isParentLegal(BComponent parent) {return parent instanceof BServiceContainer;}
    
  @Override
  public void serviceStarted() throws Exception
  {
    // The handler is built here but not started. Starting waits for stationStarted, after adapters
    // are loaded. Calling getLogger first fixes the logger under the name the service has at this
    // point.
    super.serviceStarted();
    getLogger();
    buildComm();
  }

  public void serviceStopped() throws Exception
  {
    super.serviceStopped();
  }

  /*
  Called after Station has booted.
   */
  @Override
  public void stationStarted() throws Exception
  {
    super.stationStarted();
    // If buildComm hasn't run, comm is null and startComm inside initAdapter does nothing.
    initAdapter();
  }

  /*
  Called as the Station or service stops.
   */
  @Override
  public void stopped() throws Exception
  {
    super.stopped();
    try
    {
      // Failures are logged rather than thrown, so the rest of shutdown still proceeds.
      stopComm();
    }
    catch (Exception e)
    {
      getLogger().log(Level.SEVERE, "Could not stop communication handler", e);
    }
  }
  
  /*
  Called when properties are edited.
   */
  @Override
  public void changed(Property property, Context context)
  {
    super.changed(property, context);
    // Edits and status changes made while the component isn't running are ignored here.
    if (!isRunning())
    {
      return;
    }
      
    if ((property == localAdapter || property == udpPort))
    {
      // The adapter ordinal also indexes the other two ranges: choosing ordinal 2 in localAdapter
      // sets localAdapterId and localIpAddress to ordinal 2 of their own ranges. The two setters
      // fire changed again, but for properties that match neither branch, so nothing recurses.
      int ordinal = getLocalAdapter().getOrdinal();
      BEnum       enumId = getLocalAdapterId();
      BEnumRange enumRangeId = enumId.getRange();

      setLocalAdapterId(BDynamicEnum.make(ordinal, enumRangeId));

      BEnum       enumIp = getLocalIpAddress();
      BEnumRange enumRangeIp = enumIp.getRange();

      setLocalIpAddress(BDynamicEnum.make(ordinal, enumRangeIp));
      
      try
      {
        // Restart sequence: stop unless disabled, then start only if isCommActive now reports
        // inactive. startComm itself re-checks the disabled and fault states.
        if (!isDisabled())
          stopComm();
        if (!isCommActive())
        {
          if (!(isDisabled() || isFatalFault()))
            startComm();
        }          
      }
      catch (Exception e)
      {
        // A failure here is logged, and the status handling below still runs.
        getLogger().log(Level.SEVERE, "Vsp caught exception in changed: ", e);
      }
    }

    try
    {
      // Reacts to enable, disable and fault transitions: it starts the handler when enabled but
      // inactive, and stops it when disabled.
      if (property == status)
      {
        if (!isCommActive() && !isDisabled())
        {
          if (!(isDisabled() || isFatalFault()))
            startComm();
        }
        else if (isDisabled())
        {
            stopComm();
        }
      }
    } catch(Exception e)
    {
        getLogger().log(Level.SEVERE, "Vsp caught exception in changed: ", e);
    }
    
  }
  
  /**
   * Maybe start the comm subsystem
   * @throws SocketException
   */
  private void startComm()
      throws SocketException
  {    
    // Re-checks the state so callers can call this unconditionally. While comm is null, or already
    // started, this is a no-op.
    if (!isDisabled() && !isFatalFault() && comm != null && !comm.isCommStarted())
    {
      if (getLogger().isLoggable(Level.FINE))
        getLogger().fine(getName() + " *** Starting Communication Handler ***");
      comm.start();
      if (getLogger().isLoggable(Level.FINE))      
        getLogger().fine(getName() + " *** Started Communication Handler ***");
    }
  }

  /**
   * Stops the communication handler
   */
  private void stopComm()
  {
    if (comm != null && comm.isCommStarted())
    {
      if (getLogger().isLoggable(Level.FINE))
        getLogger().fine(getName() + " *** Stopping Communication Handler ***");
      comm.stop();
      if (getLogger().isLoggable(Level.FINE))      
        getLogger().fine(getName() + " *** Stopped Communication Handler ***");
    }
  }

  // Active means the handler reports started and the service is neither disabled nor in fault.
  // With no handler yet, the started part counts as true, so the result then depends only on
  // disabled and fault, and changed skips startComm.
  public boolean isCommActive()
  {
    boolean commStart = true;
    if (comm != null)
      commStart = comm.isCommStarted();
    return commStart && !isDisabled() && !isFault();
  }
  
  /**
   * Kicks off the adapter process by loading the local adapter.
   */
  final void initAdapter()
    throws SocketException
  {
    // Adapters are loaded first, so the tag logged next and the start that follows both see the
    // loaded enums.
    getLogger().info("initialized socket adapter");
    setNetworkAdapter();
    getLogger().info("Selected Adapter -> " + SlotPath.unescape(getLocalAdapter().getTag()));
    startComm();
  }

  /**
   * Loads the local ethernet adapters into this service.
   */
  void setNetworkAdapter()
  {
    VspUtil.getEthernetAdapter(this);
  }

  // Walks every adapter slot of the TCP/IP platform service and returns the settings whose id
  // equals the unescaped tag of localAdapterId, or null when none matches.
  final BTcpIpAdapterSettings getNetworkAdapter()
  {
    String adapterId = SlotPath.unescape(getLocalAdapterId().getTag());
    BTcpIpPlatformService service =
      (BTcpIpPlatformService) Sys.getService(BTcpIpPlatformService.TYPE);
    // The lease loads the platform service's settings before they are read below.
    service.lease();
    BTcpIpHostSettings hostSet = service.getSettings();
    SlotCursor<Property> slotcursor = hostSet.getAdapters().getProperties();
    while (slotcursor.next(BTcpIpAdapterSettings.class))
    {
      BTcpIpAdapterSettings adtSet = (BTcpIpAdapterSettings) slotcursor.get();
      if (adapterId.equals(adtSet.getAdapterId()))
      {
        return adtSet;
      }
    }
    return null;
  }

  /**
   * Builds comms components
   *
   *
   */
  private void buildComm()
  {
    // Called only from serviceStarted. VspComm receives this service, which BVspConnection later
    // reads back through comm.getService().
    comm = makeComm();
  }
  
  private VspComm makeComm()
  {
    return new VspComm(this);
  }

  // Resolves the selected adapter's IP string with InetAddress.getByName. It returns null when no
  // adapter matches or when resolution throws, and in that case the exception is only printed.
  public InetAddress getIpAddress()
  {
      InetAddress ipAddress = null;
      try
      {
        BTcpIpAdapterSettings adtSet = getNetworkAdapter();
        if (adtSet == null)
        {
          return null;
        }
        
        ipAddress = InetAddress.getByName(adtSet.getIpAddress());
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
      return ipAddress;
  }

  /**
   * Return the communication handler.
   *
   */
  public VspComm getComm() { return comm; }
  
  
   /**
    * Subscribes a connector
    * @param connector Vsp connector
    */
  public void subscribe(BIVspInterface connector)
  {
    try
    {
        // For duplicate tunnel ids the first subscriber is kept and later ones are ignored. Any
        // exception is logged.
        if (!connectorList.containsKey(connector.getTunnelId()))
        {
          connectorList.put(connector.getTunnelId(), connector);
          getLogger().fine("Register -> "+ connector.getTunnelId());
        }
    } catch (Exception e) 
    {
      getLogger().log(Level.SEVERE, "Could not register -> " + connector.getTunnelId(), e);
    }
  }

  /**
   * Unsubscribes previously subscribed.
   * @param connector Vsp connector
   */
  public void unsubscribe(BIVspInterface connector)
  {
    // Removal is by tunnel id, and only of this connector, so an unknown id, or a different
    // connector with the same id, is a no-op.
    if (connectorList.get(connector.getTunnelId()) == connector)
    {
      connectorList.remove(connector.getTunnelId());
      getLogger().fine("Unregister -> "+ connector.getTunnelId());
    }
  }
  
  // Returns the live table, not a copy. BVspConnection.receive locks on it, and Hashtable's own
  // methods lock the same object, so subscribe and unsubscribe wait while a packet is being
  // delivered.
  public Hashtable<String, BIVspInterface> getConnectorList()
  {
    return connectorList;
  }
  
  /**
   * Gets logger and caches it in the service
   */
  public Logger getLogger()
  {
    // The name is computed on every call, but the logger is created only on the first call,
    // escaped if it isn't a valid slot name. Later renames therefore keep the first logger name.
    String serviceName = getName();
    if (!SlotPath.isValidName(serviceName))
    {
      serviceName = SlotPath.escape(serviceName);
    }
    if (logger == null)
    {
      logger = Logger.getLogger(serviceName);
    }
    return logger;
  }
  
  public BIcon getIcon() { return icon; }
  
  ///////////////////////////////////////////////////////////////
  // Attributes
  ///////////////////////////////////////////////////////////////

  private VspComm comm = null;
  private Logger logger = null;
  // Tunnel id to connector, shared with BVspConnection for lookups. It starts with capacity 1 and
  // grows as tunnels subscribe.
  private Hashtable<String, BIVspInterface> connectorList = new Hashtable<String, BIVspInterface>(1);
  
  private static final BIcon icon = BIcon.std("cloud.png");
}
