/* Stand-in for the AUTOSAR 2.1 metamodel (Artop's autosar21.swcomponent.internalbehavior.rteevents.instanceref.OperationInvokedEventOperation), built on EMF. */
package autosar21.swcomponent.internalbehavior.rteevents.instanceref;

import static autosar21.util.Autosar21Package.get;

import autosar21.genericstructure.infrastructure.ARObject;
import autosar21.swcomponent.components.PPortPrototype;
import autosar21.swcomponent.portinterface.OperationPrototype;

/**
 * Unlike Artop, declares no setters for either reference.
 */
public interface OperationInvokedEventOperation extends ARObject {

	default OperationPrototype getOperationPrototype() {
		return get(this, "operationPrototype");
	}

	default PPortPrototype getPPortPrototype() {
		return get(this, "pPortPrototype");
	}
}
