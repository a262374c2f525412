/* Stand-in for AUTOSAR Builder's script operations (AUTOSAR 2.1): tests and messages. */
package com.calveria.ab.common21.ui.treeitems;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;

public final class Ops {
	private Ops() {
	}

	/** Whether there is a value. */
	public static boolean SOME(Object value) {
		return value != null;
	}

	public static void INFO(String message) {
		MessageDialog.openInformation(Display.getDefault().getActiveShell(), "AutosarBuilder", message);
	}
}
