/* Stand-in for AUTOSAR Builder's dialog utilities (AUTOSAR 2.1). */
package com.calveria.ab.common21.ui.treeitems;

import com.calveria.eclipse.dialogs.validators.RegexValidator;

public final class DialogUtils {
	private DialogUtils() {
	}

	/** Accepts an empty text or an integer. */
	public static RegexValidator getIntegerValidator() {
		return new RegexValidator("-?[0-9]*", "Enter an integer", 3);
	}
}
