/* Stand-in for Artop's AUTOSAR 3.x metamodel: SenderReceiverToSignalGroupMappingDataElement (EMF). */
package autosar3x.system.datamapping.instanceref;

import static autosar3x.util.Autosar3xPackage.get;

import org.eclipse.emf.common.util.EList;

import autosar3x.genericstructure.infrastructure.ARObject;
import autosar3x.swcomponent.components.PortPrototype;
import autosar3x.swcomponent.composition.ComponentPrototype;
import autosar3x.swcomponent.portinterface.DataElementPrototype;
import autosar3x.system.SoftwareComposition;

public interface SenderReceiverToSignalGroupMappingDataElement extends ARObject {

	default PortPrototype getPortPrototype() {
		return get(this, "portPrototype");
	}

	default SoftwareComposition getSoftwareComposition() {
		return get(this, "softwareComposition");
	}

	/** The component prototypes from the software composition down to the port's component (read by the host's data mapping services). */
	default EList<ComponentPrototype> getComponentPrototypes() {
		return get(this, "componentPrototypes");
	}

	default DataElementPrototype getDataElementPrototype() {
		return get(this, "dataElementPrototype");
	}
}
