/*
 * Part of the stand-in for Artop's AUTOSAR metamodels: marks a getter of a metamodel interface whose feature is a
 * containment reference; the value names the opposite (container) feature of the contained type, if any.
 */
package org.artop.aal.common.metamodel;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Contained {

	String value() default "";
}
