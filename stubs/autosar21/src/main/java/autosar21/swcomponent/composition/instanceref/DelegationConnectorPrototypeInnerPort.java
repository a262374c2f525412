/* Stand-in for the AUTOSAR 2.1 metamodel (Artop's autosar21.swcomponent.composition.instanceref.DelegationConnectorPrototypeInnerPort), built on EMF. */
package autosar21.swcomponent.composition.instanceref;

import static autosar21.util.Autosar21Package.get;
import static autosar21.util.Autosar21Package.set;

import autosar21.genericstructure.infrastructure.ARObject;
import autosar21.swcomponent.components.PortPrototype;
import autosar21.swcomponent.composition.ComponentPrototype;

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
