/* Stand-in for the AUTOSAR 2.1 metamodel (Artop's autosar21.system.topology.ECUInstance), built on EMF. */
package autosar21.system.topology;

import static autosar21.util.Autosar21Package.get;

import autosar21.genericstructure.infrastructure.identifiable.Identifiable;
import org.artop.aal.common.metamodel.Contained;
import org.eclipse.emf.common.util.EList;

/**
 * Unlike Artop, declares no setEcu or setEcuAddress.
 */
public interface ECUInstance extends TopologyElement {

	@Contained("eCUInstance")
	default EList<Connector> getConnectors() {
		return get(this, "connectors");
	}

	default Identifiable getEcu() {
		return get(this, "ecu");
	}

	default String getEcuAddress() {
		return get(this, "ecuAddress");
	}
}
