/* Stand-in for the maker's Simulink importer (not to be had): opens a Simulink model file as a plain model named after it. */
package com.geensoft.ab.simulink21.actions.scripts;

import autosar21.swcomponent.composition.CompositionType;
import com.geensoft.ab.simulink21.gpmodeller.GMModel;
import com.geensoft.ab.simulink21.gpmodeller.GMSystem;
import org.eclipse.emf.ecore.EObject;

public class SimulinkImporterPlugletHook {
	/** The model of the .mdl file (a path): named after the file, as Simulink names a model. */
	public static GMModel openMDL(CompositionType topLevel, String mdlFile, boolean update, EObject element) {
		return new GMSystem(mdlFile.replaceAll(".*[/\\\\]|\\.[^.]*$", ""), null);
	}

	public static Object getImporter() {
		return null;
	}
}
