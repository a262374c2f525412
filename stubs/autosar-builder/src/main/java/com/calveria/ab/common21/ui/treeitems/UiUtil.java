/* Stand-in for AUTOSAR Builder's UI utilities (AUTOSAR 2.1): the same as the 3.0 ones, which work on any release. */
package com.calveria.ab.common21.ui.treeitems;

public final class UiUtil extends com.calveria.ab.common30.ui.treeitems.UiUtil {
	private UiUtil() {
	}
}
