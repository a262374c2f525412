/* Stand-in for AUTOSAR Builder's model service SwcToEcuMapping_ExtendedApi (AUTOSAR 3.x): edits a software-to-ECU mapping (its short name). */
package com.calveria.ab.common30.ui.extendedapi.system;

import com.calveria.ab.common.utils.ModelUtil;
import java.util.*;
import org.eclipse.emf.ecore.EObject;

@SuppressWarnings("unchecked")
public final class SwcToEcuMapping_ExtendedApi {
	private SwcToEcuMapping_ExtendedApi() {
	}

	public static void editSwCompToEcuMapping(EObject mapping) {
		com.calveria.eclipse.dialogs.TextField f = com.calveria.ab.common30.ui.treeitems.UiUtil.createShortNameTextField(ModelUtil.name(mapping), new ArrayList<>());
		new com.calveria.ab.common.ui.dialogs.DialogToolkit() {
		}.openDialog(0, "Edit SwcToEcuMapping", new com.calveria.eclipse.dialogs.IField[] { f });
		ModelUtil.set(mapping, "shortName", f.getValue());
	}
}
