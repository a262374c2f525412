/* Stand-in for the host product's (AUTOSAR Builder) pluglet scripting: marks a script method offered in the explorer's context menu. */
package com.calveria.ecl.pluglet.scripting.iscript;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Action {
	String category();

	String label();
}
