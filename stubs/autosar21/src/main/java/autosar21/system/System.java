/* Stand-in for the AUTOSAR 2.1 metamodel (Artop's autosar21.system.System), built on EMF. */
package autosar21.system;

import static autosar21.util.Autosar21Package.get;

import autosar21.genericstructure.infrastructure.ARElement;
import autosar21.system.topology.SystemTopologyPrototype;
import org.artop.aal.common.metamodel.Contained;

/**
 * Unlike Artop, declares no setMapping or setTopology.
 */
public interface System extends ARElement {

	@Contained
	default SystemMapping getMapping() {
		return get(this, "mapping");
	}

	@Contained
	default SystemTopologyPrototype getTopology() {
		return get(this, "topology");
	}
}
