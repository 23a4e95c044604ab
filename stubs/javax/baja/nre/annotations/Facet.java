/*
 * Stand-in of the station framework's API, which no registry serves: only what this module calls.
 */
package javax.baja.nre.annotations;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface Facet
{
  String value();
}
