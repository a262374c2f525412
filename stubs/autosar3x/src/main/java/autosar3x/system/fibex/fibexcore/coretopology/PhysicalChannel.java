/* Stand-in for Artop's AUTOSAR 3.x metamodel: PhysicalChannel (EMF). */
package autosar3x.system.fibex.fibexcore.coretopology;

import static autosar3x.util.Autosar3xPackage.get;

import autosar3x.genericstructure.infrastructure.identifiable.Identifiable;

public interface PhysicalChannel extends Identifiable {

	default CommunicationCluster getCommunicationCluster() {
		return get(this, "communicationCluster");
	}
}
