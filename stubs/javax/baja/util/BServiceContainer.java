/*
 * Stand-in of the station framework's API, which no registry serves: only what this module calls.
 */
package javax.baja.util;

import javax.baja.sys.BComponent;

/**
 * The station's component that holds its services.
 */
public class BServiceContainer
  extends BComponent
{
}
