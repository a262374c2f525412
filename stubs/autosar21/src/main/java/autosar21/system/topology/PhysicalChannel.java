/* Stand-in for the AUTOSAR 2.1 metamodel (Artop's autosar21.system.topology.PhysicalChannel), built on EMF. */
package autosar21.system.topology;

import static autosar21.util.Autosar21Package.get;

import autosar21.genericstructure.infrastructure.identifiable.Identifiable;
import org.artop.aal.common.metamodel.Contained;
import org.eclipse.emf.common.util.EList;

public interface PhysicalChannel extends Identifiable {

	default CommunicationCluster getCommunicationCluster() {
		return get(this, "communicationCluster");
	}

	@Contained("physicalChannel")
	default EList<PhysicalMediumSegment> getPhysicalSegments() {
		return get(this, "physicalSegments");
	}
}
