/*
 * Stand-in of the station framework's API, which no registry serves: only what this module calls.
 */
package javax.baja.user;

import javax.baja.sys.BAbstractService;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * The station's user service: here it only stands in the station.
 */
public class BUserService
  extends BAbstractService
{
  public static final Type TYPE = Sys.loadType(BUserService.class);
}
