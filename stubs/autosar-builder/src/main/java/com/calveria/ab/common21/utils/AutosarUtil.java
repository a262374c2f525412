/* Stand-in for AUTOSAR Builder's AUTOSAR utilities (AUTOSAR 2.1): the same as the 3.0 ones, which work on any release. */
package com.calveria.ab.common21.utils;

public final class AutosarUtil extends com.calveria.ab.common30.utils.AutosarUtil {
	private AutosarUtil() {
	}
}
