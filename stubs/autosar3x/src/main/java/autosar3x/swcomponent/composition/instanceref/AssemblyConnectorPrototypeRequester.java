/* Stand-in for Artop's AUTOSAR 3.x metamodel: AssemblyConnectorPrototypeRequester (EMF). */
package autosar3x.swcomponent.composition.instanceref;

import static autosar3x.util.Autosar3xPackage.get;
import static autosar3x.util.Autosar3xPackage.set;

import autosar3x.genericstructure.infrastructure.ARObject;
import autosar3x.swcomponent.components.RPortPrototype;
import autosar3x.swcomponent.composition.AssemblyConnectorPrototype;
import autosar3x.swcomponent.composition.ComponentPrototype;

public interface AssemblyConnectorPrototypeRequester extends ARObject {

	default ComponentPrototype getComponentPrototype() {
		return get(this, "componentPrototype");
	}

	default void setComponentPrototype(ComponentPrototype value) {
		set(this, "componentPrototype", value);
	}

	default RPortPrototype getRPortPrototype() {
		return get(this, "rPortPrototype");
	}

	default void setRPortPrototype(RPortPrototype value) {
		set(this, "rPortPrototype", value);
	}

	default AssemblyConnectorPrototype getAssemblyConnectorPrototype() {
		return get(this, "assemblyConnectorPrototype");
	}

	default void setAssemblyConnectorPrototype(AssemblyConnectorPrototype value) {
		set(this, "assemblyConnectorPrototype", value);
	}
}
