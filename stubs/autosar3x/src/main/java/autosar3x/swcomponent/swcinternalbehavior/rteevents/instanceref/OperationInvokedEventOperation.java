/* Stand-in for Artop's AUTOSAR 3.x metamodel: OperationInvokedEventOperation (EMF). */
package autosar3x.swcomponent.swcinternalbehavior.rteevents.instanceref;

import static autosar3x.util.Autosar3xPackage.get;

import autosar3x.genericstructure.infrastructure.ARObject;
import autosar3x.swcomponent.components.PPortPrototype;
import autosar3x.swcomponent.portinterface.OperationPrototype;

public interface OperationInvokedEventOperation extends ARObject {

	default OperationPrototype getOperationPrototype() {
		return get(this, "operationPrototype");
	}

	default PPortPrototype getPPortPrototype() {
		return get(this, "pPortPrototype");
	}
}
