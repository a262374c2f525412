/* Stand-in for Artop's AUTOSAR 3.x metamodel: ServerCallPointOperation (EMF). */
package autosar3x.swcomponent.swcinternalbehavior.servercall.instanceref;

import static autosar3x.util.Autosar3xPackage.get;

import autosar3x.genericstructure.infrastructure.ARObject;
import autosar3x.swcomponent.components.RPortPrototype;
import autosar3x.swcomponent.portinterface.OperationPrototype;

public interface ServerCallPointOperation extends ARObject {

	default OperationPrototype getOperationPrototype() {
		return get(this, "operationPrototype");
	}

	default RPortPrototype getRPortPrototype() {
		return get(this, "rPortPrototype");
	}
}
