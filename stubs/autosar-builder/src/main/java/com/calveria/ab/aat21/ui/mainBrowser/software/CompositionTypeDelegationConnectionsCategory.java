/* Stand-in for AUTOSAR Builder's explorer category of a composition's delegation connections (AUTOSAR 2.1): its creation wizards. */
package com.calveria.ab.aat21.ui.mainBrowser.software;

import com.calveria.ab.common.utils.Connections;

import autosar21.genericstructure.infrastructure.identifiable.Identifiable;
import autosar21.swcomponent.composition.CompositionType;

public class CompositionTypeDelegationConnectionsCategory {
	/** Delegation connections to create, through the component prototype (and its port) or the composition's port when given. */
	public void delegationConnectionsCreationWizard(CompositionType composition, Identifiable... prototypeAndPort) {
		Connections.wizard("Delegation Connections Creation", composition, Connections.candidates(composition, false, prototypeAndPort));
	}

	public void delegationConnectionsCreationWizardFromFreeRequiredPorts(CompositionType composition) {
		Connections.wizard("Delegation Connections From Free Required Ports", composition, Connections.freePorts(composition, false));
	}

	public void delegationConnectionsCreationWizardFromFreeProvidedPorts(CompositionType composition) {
		Connections.wizard("Delegation Connections From Free Provided Ports", composition, Connections.freePorts(composition, true));
	}
}
