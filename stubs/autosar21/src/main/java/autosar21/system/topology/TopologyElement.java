/* Stand-in for the AUTOSAR 2.1 metamodel (Artop's autosar21.system.topology.TopologyElement), built on EMF. */
package autosar21.system.topology;

import autosar21.genericstructure.infrastructure.identifiable.Identifiable;

public interface TopologyElement extends Identifiable {
}
