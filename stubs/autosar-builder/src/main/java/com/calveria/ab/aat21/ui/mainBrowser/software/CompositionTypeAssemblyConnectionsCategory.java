/* Stand-in for AUTOSAR Builder's explorer category of a composition's assembly connections (AUTOSAR 2.1): its creation wizard. */
package com.calveria.ab.aat21.ui.mainBrowser.software;

import com.calveria.ab.common.utils.Connections;

import autosar21.genericstructure.infrastructure.identifiable.Identifiable;
import autosar21.swcomponent.composition.CompositionType;

public class CompositionTypeAssemblyConnectionsCategory {
	/** Assembly connections to create, through the component prototype (and its port) when given. */
	public void assemblyConnectionsCreationWizard(CompositionType composition, Identifiable... prototypeAndPort) {
		Connections.wizard("Assembly Connections Creation", composition, Connections.candidates(composition, true, prototypeAndPort));
	}
}
