/* Stand-in for the AUTOSAR 2.1 metamodel (Artop's autosar21.system.topology.CommunicationCluster), built on EMF. */
package autosar21.system.topology;

import static autosar21.util.Autosar21Package.get;
import static autosar21.util.Autosar21Package.set;

import autosar21.genericstructure.infrastructure.identifiable.Identifiable;
import org.artop.aal.common.metamodel.Contained;
import org.eclipse.emf.common.util.EList;

/**
 * Unlike Artop's generated interface, declares no setCommunicationSpeedBus.
 */
public interface CommunicationCluster extends Identifiable {

	@Contained("communicationCluster")
	default EList<PhysicalChannel> getPhysicalChannels() {
		return get(this, "physicalChannels");
	}

	default Double getCommunicationSpeedBus() {
		return get(this, "communicationSpeedBus");
	}

	default SystemTopologyType getSystemTopologyType() {
		return get(this, "systemTopologyType");
	}

	default void setSystemTopologyType(SystemTopologyType value) {
		set(this, "systemTopologyType", value);
	}
}
