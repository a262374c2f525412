/* Stand-in for Artop's AUTOSAR 3.x metamodel: DelegationConnectorPrototypeInnerPort (EMF). */
package autosar3x.swcomponent.composition.instanceref;

import static autosar3x.util.Autosar3xPackage.get;
import static autosar3x.util.Autosar3xPackage.set;

import autosar3x.genericstructure.infrastructure.ARObject;
import autosar3x.swcomponent.components.PortPrototype;
import autosar3x.swcomponent.composition.ComponentPrototype;

public interface DelegationConnectorPrototypeInnerPort extends ARObject {

	default ComponentPrototype getComponentPrototype() {
		return get(this, "componentPrototype");
	}

	default void setComponentPrototype(ComponentPrototype value) {
		set(this, "componentPrototype", value);
	}

	default PortPrototype getPortPrototype() {
		return get(this, "portPrototype");
	}

	default void setPortPrototype(PortPrototype value) {
		set(this, "portPrototype", value);
	}
}
