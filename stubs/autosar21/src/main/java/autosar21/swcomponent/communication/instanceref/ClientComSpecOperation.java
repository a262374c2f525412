/* Stand-in for the AUTOSAR 2.1 metamodel (Artop's autosar21.swcomponent.communication.instanceref.ClientComSpecOperation), built on EMF. */
package autosar21.swcomponent.communication.instanceref;

import static autosar21.util.Autosar21Package.get;
import static autosar21.util.Autosar21Package.set;

import autosar21.genericstructure.infrastructure.ARObject;
import autosar21.swcomponent.portinterface.OperationPrototype;

public interface ClientComSpecOperation extends ARObject {

	default OperationPrototype getOperationPrototype() {
		return get(this, "operationPrototype");
	}

	default void setOperationPrototype(OperationPrototype value) {
		set(this, "operationPrototype", value);
	}
}
