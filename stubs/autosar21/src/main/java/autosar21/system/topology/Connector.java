/* Stand-in for the AUTOSAR 2.1 metamodel (Artop's autosar21.system.topology.Connector), built on EMF. */
package autosar21.system.topology;

import static autosar21.util.Autosar21Package.get;

import autosar21.genericstructure.infrastructure.identifiable.Identifiable;
import org.artop.aal.common.metamodel.Contained;
import org.eclipse.emf.common.util.EList;

public interface Connector extends Identifiable {

	default ECUInstance getECUInstance() {
		return get(this, "eCUInstance");
	}

	@Contained
	default EList<ECUCommunicationPortInstance> getEcuCommPortInstances() {
		return get(this, "ecuCommPortInstances");
	}
}
