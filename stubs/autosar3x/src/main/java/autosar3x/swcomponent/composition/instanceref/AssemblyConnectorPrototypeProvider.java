/* Stand-in for Artop's AUTOSAR 3.x metamodel: AssemblyConnectorPrototypeProvider (EMF). */
package autosar3x.swcomponent.composition.instanceref;

import static autosar3x.util.Autosar3xPackage.get;
import static autosar3x.util.Autosar3xPackage.set;

import autosar3x.genericstructure.infrastructure.ARObject;
import autosar3x.swcomponent.components.PPortPrototype;
import autosar3x.swcomponent.composition.AssemblyConnectorPrototype;
import autosar3x.swcomponent.composition.ComponentPrototype;

public interface AssemblyConnectorPrototypeProvider extends ARObject {

	default ComponentPrototype getComponentPrototype() {
		return get(this, "componentPrototype");
	}

	default void setComponentPrototype(ComponentPrototype value) {
		set(this, "componentPrototype", value);
	}

	default PPortPrototype getPPortPrototype() {
		return get(this, "pPortPrototype");
	}

	default void setPPortPrototype(PPortPrototype value) {
		set(this, "pPortPrototype", value);
	}

	default AssemblyConnectorPrototype getAssemblyConnectorPrototype() {
		return get(this, "assemblyConnectorPrototype");
	}

	default void setAssemblyConnectorPrototype(AssemblyConnectorPrototype value) {
		set(this, "assemblyConnectorPrototype", value);
	}
}
