/*
 * Part of the stand-in for the AUTOSAR 2.1 metamodel: marks a getter whose feature is a containment reference; the value
 * names the children's reference back to their container (their getter of the same name then answers eContainer).
 */
package autosar21.util;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Contained {

	String value() default "";
}
