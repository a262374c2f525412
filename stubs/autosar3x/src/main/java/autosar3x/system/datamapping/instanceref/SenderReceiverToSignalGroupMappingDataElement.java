/* Stand-in for Artop's AUTOSAR 3.x metamodel: SenderReceiverToSignalGroupMappingDataElement (EMF). */
package autosar3x.system.datamapping.instanceref;

import static autosar3x.util.Autosar3xPackage.get;

import autosar3x.genericstructure.infrastructure.ARObject;
import autosar3x.swcomponent.components.PortPrototype;
import autosar3x.system.SoftwareComposition;

public interface SenderReceiverToSignalGroupMappingDataElement extends ARObject {

	default PortPrototype getPortPrototype() {
		return get(this, "portPrototype");
	}

	default SoftwareComposition getSoftwareComposition() {
		return get(this, "softwareComposition");
	}
}
