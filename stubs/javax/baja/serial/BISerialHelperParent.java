/*
 * Stand-in of the station framework's API, which no registry serves: only what this module calls.
 */
package javax.baja.serial;

public interface BISerialHelperParent
{
  /**
   * Called when the helper's port name changes.
   */
  public void reopenPort();
}
