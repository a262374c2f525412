/* Stand-in for the AUTOSAR 2.1 metamodel (Artop's autosar21.system.topology.SystemTopologyPrototype), built on EMF. */
package autosar21.system.topology;

import static autosar21.util.Autosar21Package.get;

import autosar21.genericstructure.infrastructure.identifiable.Identifiable;

public interface SystemTopologyPrototype extends Identifiable {

	default SystemTopologyType getTopology() {
		return get(this, "topology");
	}
}
