/* Stand-in for the AUTOSAR 2.1 metamodel (Artop's autosar21.swcomponent.internalbehavior.servercall.instanceref.ServerCallPointOperation), built on EMF. */
package autosar21.swcomponent.internalbehavior.servercall.instanceref;

import static autosar21.util.Autosar21Package.get;

import autosar21.genericstructure.infrastructure.ARObject;
import autosar21.swcomponent.components.RPortPrototype;
import autosar21.swcomponent.portinterface.OperationPrototype;

/**
 * Unlike Artop, declares no setters for either reference.
 */
public interface ServerCallPointOperation extends ARObject {

	default OperationPrototype getOperationPrototype() {
		return get(this, "operationPrototype");
	}

	default RPortPrototype getRPortPrototype() {
		return get(this, "rPortPrototype");
	}
}
