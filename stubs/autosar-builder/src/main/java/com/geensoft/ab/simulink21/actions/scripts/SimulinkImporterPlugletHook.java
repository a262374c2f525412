/* Stand-in for the maker's Simulink importer (not to be had): opening a Simulink model fails. */
package com.geensoft.ab.simulink21.actions.scripts;

import autosar21.swcomponent.composition.CompositionType;
import com.geensoft.ab.simulink21.gpmodeller.GMModel;
import org.eclipse.emf.ecore.EObject;

public class SimulinkImporterPlugletHook {
	public static GMModel openMDL(CompositionType topLevel, String mdlFile, boolean update, EObject element) {
		throw new UnsupportedOperationException("The Simulink modeler is not available: cannot open " + mdlFile);
	}

	public static Object getImporter() {
		return null;
	}
}
