/*
 * Stand-in of the station framework's API, which no registry serves: only what this module calls.
 */
package javax.baja.sys;

/**
 * A service: the station registers it under its service types while it runs.
 */
public interface BIService
  extends BInterface
{
  public Type[] getServiceTypes();

  public void serviceStarted() throws Exception;

  public void serviceStopped() throws Exception;
}
