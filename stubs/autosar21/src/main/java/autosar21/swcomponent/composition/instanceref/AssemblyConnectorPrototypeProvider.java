/* Stand-in for the AUTOSAR 2.1 metamodel (Artop's autosar21.swcomponent.composition.instanceref.AssemblyConnectorPrototypeProvider), built on EMF. */
package autosar21.swcomponent.composition.instanceref;

import static autosar21.util.Autosar21Package.get;
import static autosar21.util.Autosar21Package.set;

import autosar21.genericstructure.infrastructure.ARObject;
import autosar21.swcomponent.components.PPortPrototype;
import autosar21.swcomponent.composition.AssemblyConnectorPrototype;
import autosar21.swcomponent.composition.ComponentPrototype;

public interface AssemblyConnectorPrototypeProvider extends ARObject {

	default AssemblyConnectorPrototype getAssemblyConnectorPrototype() {
		return get(this, "assemblyConnectorPrototype");
	}

	default void setAssemblyConnectorPrototype(AssemblyConnectorPrototype value) {
		set(this, "assemblyConnectorPrototype", value);
	}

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
}
