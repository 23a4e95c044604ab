/*
 * Stand-in of the station framework's API, which no registry serves: only what this module calls.
 */
package javax.baja.nre.annotations;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface NiagaraProperty
{
  String name();
  String type();
  String defaultValue();
  int flags() default 0;
  Facet[] facets() default {};
}
