/* Stand-in for AUTOSAR Builder's explorer category of a composition's assembly connections (AUTOSAR 3.x): its creation wizard. */
package com.calveria.ab.aat30.ui.mainBrowser.software;

import com.calveria.ab.common.utils.Connections;

import autosar3x.genericstructure.infrastructure.identifiable.Identifiable;
import autosar3x.swcomponent.composition.CompositionType;

public class CompositionTypeAssemblyConnectionsCategory {
	/** Assembly connections to create, through the component prototype (and its port) when given. */
	public void assemblyConnectionsCreationWizard(CompositionType composition, Identifiable... prototypeAndPort) {
		Connections.wizard("Assembly Connections Creation", composition, Connections.candidates(composition, true, prototypeAndPort));
	}
}
