/*
 * Part of the stand-in for the AUTOSAR 3.x metamodel: marks a getter whose feature is a containment reference; value
 * names the opposite (container) feature of the contained type, if any.
 */
package autosar3x.util;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Contained {

	String value() default "";
}
