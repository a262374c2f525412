/* Stand-in for Artop's AUTOSAR 3.x metamodel: ClientComSpec (EMF). */
package autosar3x.swcomponent.communication;

import static autosar3x.util.Autosar3xPackage.get;
import static autosar3x.util.Autosar3xPackage.set;

import autosar3x.swcomponent.portinterface.OperationPrototype;

public interface ClientComSpec extends RPortComSpec {

	default OperationPrototype getOperation() {
		return get(this, "operation");
	}

	default void setOperation(OperationPrototype value) {
		set(this, "operation", value);
	}
}
