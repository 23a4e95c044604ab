/*
 * Stand-in of the station framework's API, which no registry serves: only what this module calls.
 */
package javax.baja.sys;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class Sys
{
  public static Type loadType(Class<?> typeClass) { return types.computeIfAbsent(typeClass, Type::new); }

  /**
   * The running service registered under the type.
   */
  public static BComponent getService(Type type)
  {
    for (BIService service : services)
      for (Type serviceType : service.getServiceTypes())
        if (serviceType == type)
          return (BComponent)service;
    throw new ServiceNotFoundException(type.toString());
  }

  /**
   * The host's boot: starts the station's components, each parent before its children, then tells
   * every component that the station has started.
   */
  public static void boot(BComponent station)
  {
    station.start();
    station.stationStart();
  }

  /**
   * The host's shutdown: stops the station's components.
   */
  public static void shutdown(BComponent station) { station.stop(); }

  static void register(BIService service) { services.add(service); }

  static void unregister(BIService service) { services.remove(service); }

  private static final Map<Class<?>, Type> types = new ConcurrentHashMap<Class<?>, Type>();
  private static final List<BIService> services = new CopyOnWriteArrayList<BIService>();
}
