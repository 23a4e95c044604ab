/*
 * Stand-in of the station framework's API, which no registry serves: only what this module calls.
 */
package javax.baja.sys;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * An immutable value with a binary and a text form.
 */
public abstract class BSimple
  extends BValue
{
  public abstract void encode(DataOutput out) throws IOException;

  public abstract BObject decode(DataInput in) throws IOException;

  public abstract String encodeToString() throws IOException;

  public abstract BObject decodeFromString(String s) throws IOException;
}
